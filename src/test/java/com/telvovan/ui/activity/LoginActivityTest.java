/*
 * Robolectric tests of LoginActivity's e-mail, Facebook, Google and phone logins, run against the
 * API that TestApi starts once per class. Shared preferences are cleared before each test, so
 * every test starts logged out. Each test drives a login and waits for the activity to finish or
 * for a toast. It then checks which screen started next and the user values stored in encrypted
 * form. Sign-in screens opened for a result are run by answerSignIn, which hands their result back
 * to the login.
 */
package com.telvovan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.telvovan.ui.Await;
import com.telvovan.ui.R;
import com.telvovan.ui.TestApi;
import com.telvovan.ui.fragment.DrawerFragment;
import com.telvovan.ui.utils.Encryption;
import com.telvovan.ui.utils.Preferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Preferences preference;

    @BeforeClass
    public static void startApi() {
        TestApi.start();
    }

    @Before
    public void loggedOut() {
        preference = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // Clearing the stored values logs out whoever an earlier test logged in; the checks on
        // User_logined depend on that.
        preference.clearSharedPref();
    }

    @Test
    public void emailLoginStoresTheLoginAndOpensHome() throws Exception {
        String email = signUp();
        LoginActivity login = emailLogin(new Intent(), email, "Secret@1");
        // isFinishing marks a completed login, and the preference checks below only hold after it.
        Await.until("login", login::isFinishing);

        // Without a go-back extra, a completed login opens HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preference.getBoolean("User_logined"));
        // Stored user values are encrypted, so each one is read back through decrypt().
        assertEquals("app", decrypt("User_type"));
        assertEquals(email, decrypt("User_email"));
        assertTrue(decrypt("profile_image").contains("/media/image/user-"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String email = signUp();
        LoginActivity login = emailLogin(new Intent(), email, "Wrong@123");
        // Any toast counts as the reply. The assertions then require the server's own wording,
        // nothing stored and the screen still open.
        Await.until("reply", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Wrong password. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(preference.getBoolean("User_logined"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginAskedFromAScreenGoesBackToIt() throws Exception {
        String email = signUp();
        LoginActivity login = emailLogin(new Intent().putExtra("please_go_back", "please_go_back"), email, "Secret@1");
        Await.until("login", login::isFinishing);

        // With please_go_back, the login finishes without starting any screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(preference.getBoolean("User_logined"));
    }

    /** Facebook: the login's token, then the e-mail from the Graph API's /me. */
    @Test
    public void facebookLoginReadsTheEmailFromTheGraphApi() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No sign-in screen is answered here. The click alone must end in a finished login with
        // the Graph API's e-mail and name stored.
        login.findViewById(R.id.btFacebook).performClick();
        Await.until("login", login::isFinishing);

        assertEquals("facebook", decrypt("User_type"));
        assertEquals("facebook.tester@example.com", decrypt("User_email"));
        assertEquals("Facebook Tester", decrypt("User_name"));
    }

    /** Google: Google's sign-in screen, also for someone who never signed in to the app before. */
    @Test
    public void googleLoginGoesThroughTheSignInScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btGoogle).performClick();
        // The sign-in request must target SignInHubActivity, and handing its result back completes
        // the login.
        answerSignIn(login, SignInHubActivity.class);
        Await.until("login", login::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("google plus", decrypt("User_type"));
        assertEquals("google.tester@example.com", decrypt("User_email"));
    }

    /** Home's Murga Banao tile, logged out: phone login, Murga Banao, then logout from its drawer. */
    @Test
    public void phoneLoginLandsOnMurgaBanaoAndDrawerLogoutClearsIt() {
        // The extra marks a login asked for by home's Murga Banao tile, and such a login goes on
        // to MurgaBanaoActivity when it completes.
        Intent fromTile = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("mb_from_main_activity", "mb_from_main_activity");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromTile).setup().get();
        login.findViewById(R.id.btPhone).performClick();
        answerSignIn(login, AccountKitActivity.class);
        Await.until("login", login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MurgaBanaoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Facebook_Kit", decrypt("User_type"));
        assertEquals("+919800000001", decrypt("User_mobile"));

        MurgaBanaoActivity murga = Robolectric.buildActivity(MurgaBanaoActivity.class, next).setup().get();
        // The stored number is "+919800000001", but the Murga Banao field shows it without the
        // "+91" prefix.
        assertEquals("9800000001", ((EditText) murga.findViewById(R.id.yourMobileNumber)).getText().toString());
        ((DrawerFragment) murga.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer)).LogoutPopup();
        // The drawer's logout asks for confirmation. Its yes button must clear the login values
        // and the AccountKit token.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();

        assertFalse(preference.getBoolean("User_logined"));
        assertEquals("", preference.getString("User_type"));
        assertEquals("", preference.getString("profile_image"));
        assertNull(AccountKit.getCurrentAccessToken());
    }

    /** Starts the sign-in screen the login asked for and hands its answer back, as Android would. */
    private static void answerSignIn(LoginActivity login, Class<? extends Activity> screen) {
        // Takes the next activity started for a result and checks that it is the expected screen.
        // It then builds that screen from the same request and requires it to finish during setup.
        // Finally it delivers that screen's result code and intent to the login via receiveResult.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        Activity signIn = Robolectric.buildActivity(screen, request).setup().get();
        assertTrue(signIn.isFinishing());
        shadowOf(login).receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    private LoginActivity emailLogin(Intent intent, String email, String password) {
        // setClass keeps any extras already on the caller's intent while pointing it at
        // LoginActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
        return login;
    }

    /** A new account with the password Secret@1, as Sign up makes it; its e-mail. */
    private static String signUp() throws Exception {
        // nanoTime makes the address differ between calls, so each test signs up a fresh account.
        String email = "login" + System.nanoTime() + "@example.com";
        TestApi.call("createAppUser", "fullname", "Login Tester", "username", "Login", "password", "Secret@1",
                "mobile", "9876543210", "email", email, "device_id", "test", "device_type", "android");
        return email;
    }

    private String decrypt(String key) {
        // Reads the stored string for key and decrypts it with the Encryption instance built from
        // these arguments.
        return Encryption.getDefault("Key", "Salt", new byte[16]).decryptOrNull(preference.getString(key));
    }
}
