/*
 * Drives the app's activities under Robolectric against the API server and ad server that TestApi
 * starts once, checking what each screen stores, shows and starts. The helper next consumes the
 * next started intent, so each click that opens a screen needs its own call. Tests that need a
 * user sign one up through TestApi.logIn, which fills Preferences as the app's login does.
 * Preferences and AppConstants.ACTIVITIES are shared, so setUp fetches the first and empties the
 * second before each test; network results are waited for with Await.
 */
package com.telvovan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privito.sdk.banner.AdUnitStorage;
import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.mraid.MraidAdTest;
import com.telvovan.ui.Await;
import com.telvovan.ui.R;
import com.telvovan.ui.TestApi;
import com.telvovan.ui.fragment.DrawerFragment;
import com.telvovan.ui.model.NavDrawerItem;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.AppRater;
import com.telvovan.ui.utils.Encryption;
import com.telvovan.ui.utils.Preferences;
import com.telvovan.ui.utils.TelvoVanApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The app's own screens, against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    private Preferences preference;

    @BeforeClass
    public static void servers() {
        TestApi.start();
    }

    @Before
    public void setUp() {
        preference = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // Emptied before each test so entries an earlier test left in this static collection do
        // not carry over.
        AppConstants.ACTIVITIES.clear();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Consumes the next started intent and returns its class name, or null when nothing was
     * started.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Polls with peek so waiting does not consume the intent, then takes it.
     */
    private static Intent awaitStart(final Activity activity) {
        Await.until("an activity starts", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashSeedsThePrefsChecksTheVersionAndOpensHome() {
        // With the overlay ability and phone-state permission granted up front, the splash has
        // nothing to ask and can go straight on.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("true", preference.getString(AppConstants.NOTIFICATION));
        assertEquals("first", preference.getString("first_login"));
        // Each poll also advances the main looper a second, so the splash's delays and the version
        // check reply both get to run.
        Await.until("Home opens after the version check", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        assertEquals(HomeActivity.class.getName(), next(splash));
    }

    @Test
    public void aHigherForcedVersionAsksToUpdateOrClose() {
        ShadowSettings.setCanDrawOverlays(true);
        // These properties set a newer, forced version for the check; they are cleared in finally
        // so later tests see no update.
        System.setProperty("telvovan.versionCode", "2");
        System.setProperty("telvovan.forceUpdate", "true");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Await.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A forced update offers only closing: the force-close button shows and the no-exit
            // one is gone.
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_force_close).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.btn_no_exit).getVisibility());
        } finally {
            System.clearProperty("telvovan.versionCode");
            System.clearProperty("telvovan.forceUpdate");
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MraidAdTest.LoadingWebView.class)
    public void homeAsksForARatingAndItsTilesOpenTheirScreens() throws Exception {
        EndpointMap.setHandshakeUrl(TestApi.adServer().endpoint());
        // Resetting the home banner unit's handshake makes the SDK redo it against this test's ad
        // server.
        AdUnitStorage.resetHandshake(RuntimeEnvironment.getApplication().getString(R.string.Home_screen_banner_adUnit));
        // Two earlier launches and a first launch four days ago (4 × 86400000 = 345600000 ms
        // before now) are what the rate dialog asserted next needs to appear when Home is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 2)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate).isShown());
        Await.until("the banner", () -> home.findViewById(R.id.banner_view_standard).isShown());
        assertTrue(home.findViewById(R.id.frameMurgaPlay).getHeight() > 0);
        // One back press only warns with a toast; Home stays open.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Each click is followed by next, which takes its intent, so every assertion sees only
        // that click's activity.
        home.findViewById(R.id.frameMurgaPlay).performClick();
        assertEquals(PlayTelvoVanActivity.class.getName(), next(home));
        home.findViewById(R.id.setting_layout).performClick();
        assertEquals(SettingActivity.class.getName(), next(home));
        home.findViewById(R.id.favorites_layout).performClick();
        assertEquals(FavouriteActivity.class.getName(), next(home));
        home.findViewById(R.id.infoIcon).performClick();
        assertEquals(AboutUsActivity.class.getName(), next(home));
        home.findViewById(R.id.murgaBanao_layout).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen learns through this extra that it was opened from Home.
        assertEquals("mb_from_main_activity", login.getStringExtra("mb_from_main_activity"));
    }

    @Test
    @Config(qualifiers = "w1080dp-h1440dp-mdpi", shadows = MraidAdTest.LoadingWebView.class)
    public void aTenInchTabletGetsABanner() throws Exception {
        EndpointMap.setHandshakeUrl(TestApi.adServer().endpoint());
        AdUnitStorage.resetHandshake(RuntimeEnvironment.getApplication().getString(R.string.Home_screen_banner_adUnit));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Await.until("the banner", () -> home.findViewById(R.id.banner_view_standard).isShown());
    }

    @Test
    public void rateOpensTheStoreOnceAndNeedsNoStore() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // device with no store; that click must leave dontshowagain false so the app asks again.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppRater.showRateDialog(about, prefs.edit());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate).performClick();
        assertFalse(prefs.getBoolean("dontshowagain", false));
        // Off again, the market intent is recorded and the click sets dontshowagain, so the store
        // opens once.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        AppRater.showRateDialog(about, prefs.edit());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=com.telvovan.ui", shadowOf(about).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
    }

    @Test
    public void signUpStoresTheLoginAndOpensHome() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.first_name, "Asha");
        type(signUp, R.id.last_name, "Rao");
        type(signUp, R.id.mbl_no, "9876543210");
        // The time-stamped address keeps each run from reusing an email the shared server already
        // knows.
        type(signUp, R.id.email, "asha" + System.nanoTime() + "@example.com");
        // secret1 fails the app's password rule and is refused with a toast; Secret@1 passes it.
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.cmf_password, "secret1");
        signUp.findViewById(R.id.btSubmit).performClick();
        assertEquals("Password is invalid", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.password, "Secret@1");
        type(signUp, R.id.cmf_password, "Secret@1");
        signUp.findViewById(R.id.btSubmit).performClick();
        assertEquals(HomeActivity.class.getName(), awaitStart(signUp).getComponent().getClassName());
        assertTrue(preference.getBoolean("User_logined"));
        // Decrypts with the same three arguments TestApi.logIn uses, reading the stored name back
        // as the app would.
        assertEquals("Asha Rao", Encryption.getDefault("Key", "Salt", new byte[16]).decryptOrNull(preference.getString("User_name")));
    }

    @Test
    public void settingsSwitchWritesTheNotificationPref() {
        preference.setString(AppConstants.NOTIFICATION, "true");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat notifications = (SwitchCompat) settings.findViewById(R.id.compatSwitch);
        assertTrue(notifications.isChecked());
        // One click turns the switch off and writes the string false, not a boolean.
        notifications.performClick();
        assertEquals("false", preference.getString(AppConstants.NOTIFICATION));
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.txtLabelValue)).getText().toString());
    }

    @Test
    public void aboutLoadsItsPage() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("file:///android_asset/abtpage.html", shadowOf((WebView) about.findViewById(R.id.aboutUsContent)).getLastLoadedUrl());
        // The \A delimiter makes Scanner return the whole asset as one token.
        assertTrue(new java.util.Scanner(about.getAssets().open("abtpage.html")).useDelimiter("\\A").next().contains("About TelvoVan"));
    }

    @Test
    public void aScreenSendsItsNameToAnalytics() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The last tracker hit and the last Firebase event must both name the About Us screen: &t
        // is the hit type and &cd the screen name.
        List<Map<String, String>> hits = ((TelvoVanApplication) about.getApplication()).getTracker(TelvoVanApplication.TrackerName.APP_TRACKER).hits();
        assertEquals("screenview", hits.get(hits.size() - 1).get("&t"));
        assertEquals("About Us", hits.get(hits.size() - 1).get("&cd"));
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(about).events();
        assertEquals("app_screen", events.get(events.size() - 1).first);
        assertEquals("About Us", events.get(events.size() - 1).second.getString("screen_name"));
    }

    @Test
    public void murgaBanaoSendsTheRequest() throws Exception {
        TestApi.logIn(RuntimeEnvironment.getApplication(), "Ravi Kumar");
        MurgaBanaoActivity murga = Robolectric.buildActivity(MurgaBanaoActivity.class).setup().get();
        EditText yourName = (EditText) murga.findViewById(R.id.yourName);
        // The logged-in name prefills yourName and the field is locked.
        assertEquals("Ravi Kumar", yourName.getText().toString());
        assertFalse(yourName.isEnabled());
        murga.findViewById(R.id.question).performClick();
        assertEquals(murga.getString(R.string.mm_info), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_exit)).getText().toString());
        type(murga, R.id.their_name, "Sunil");
        type(murga, R.id.their_mobileNumber, "9123456780");
        type(murga, R.id.relation, "Cousin");
        // Clearing yourName while yourMobileNumber is still empty shows that this submit reports
        // only the name error.
        type(murga, R.id.yourName, "");
        murga.findViewById(R.id.Btn_murgaBanao_Submit).performClick();
        assertEquals(murga.getString(R.string.err_msg_your_name), String.valueOf(((TextInputLayout) murga.findViewById(R.id.input_layout_yourName)).getError()));
        assertNull(((TextInputLayout) murga.findViewById(R.id.input_layout_yourMobileNumber)).getError());
        type(murga, R.id.yourName, "Ravi Kumar");
        type(murga, R.id.yourMobileNumber, "9876543210");
        type(murga, R.id.whyToMakeMurga, "He never returns books");
        // Counts earlier requests so the new one is found at index before, whatever other tests
        // sent.
        final int before = TestApi.start().murgaRequests().size();
        murga.findViewById(R.id.Btn_murgaBanao_Submit).performClick();
        Await.until("the request reaches the server", () -> TestApi.start().murgaRequests().size() > before);
        Map<String, String> request = TestApi.start().murgaRequests().get(before);
        assertEquals("Sunil", request.get("name"));
        assertEquals("Ravi Kumar", request.get("yourname"));
    }

    @Test
    public void profileShowsTheUserAndChangesThePassword() throws Exception {
        TestApi.logIn(RuntimeEnvironment.getApplication(), "Meena Iyer");
        final ProfileInfoActivity profile = Robolectric.buildActivity(ProfileInfoActivity.class).setup().get();
        assertEquals("Meena Iyer", ((TextView) profile.findViewById(R.id.full_name)).getText().toString());
        assertEquals("app", ((TextView) profile.findViewById(R.id.login_type)).getText().toString());
        // An app login shows the password section; a successful change hides it, which is what the
        // wait looks for.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.password_layout).getVisibility());
        type(profile, R.id.old_pass, "Secret@1");
        type(profile, R.id.new_pass, "Better@2");
        type(profile, R.id.confirm_pass, "Better@2");
        profile.findViewById(R.id.btn_yes_exit).performClick();
        Await.until("the password changes", () -> profile.findViewById(R.id.password_layout).getVisibility() == View.GONE);
    }

    @Test
    public void removingTheLastVideoFavouriteFromTheAudioPage() throws Exception {
        String userId = TestApi.logIn(RuntimeEnvironment.getApplication(), "Arjun Mehta");
        // Favourites video 3 for the new user straight through the API, so the list starts with
        // exactly one entry.
        TestApi.call("favoriteVideo&videoid=3", "session", preference.getString("session"), "userid", userId);
        final FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        Await.until("the favourite video", () -> favourites.favVideoInfo != null && favourites.favVideoInfo.size() == 1);
        // The star view is taken from the adapter before the pager moves to page 1, so its click
        // happens with the audio page showing.
        View star = favourites.videoList.getAdapter().getView(0, null, favourites.videoList).findViewById(R.id.fav_stars);
        favourites.audioVideoPager.setCurrentItem(1, false);
        star.performClick();
        Await.until("the favourite is removed", () -> favourites.favVideoInfo.isEmpty());
    }

    @Test
    public void drawerFollowsTheLoginAndLogsOut() throws Exception {
        TestApi.logIn(RuntimeEnvironment.getApplication(), "Kiran Das");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        DrawerFragment drawer = (DrawerFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        // Reports Settings as the top task to any ActivityManager task query made while the drawer
        // works.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(settings, SettingActivity.class);
        shadowOf((ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        View menu = drawer.getView();
        // System.out is captured while the drawer opens so the test can check the user's name is
        // not printed; finally restores it even if opening throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log));
        try {
            drawer.mDrawerToggle.onDrawerOpened(menu);
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString().contains("Kiran Das"));
        ListView list = (ListView) menu.findViewById(R.id.list_slidermenu);
        assertEquals("Hi, Kiran Das", ((TextView) menu.findViewById(R.id.name)).getText().toString());
        // Position 6 is Logout and 7 opens About Us; a click takes effect once the drawer closes,
        // so each is followed by onDrawerClosed.
        assertEquals("Logout", ((NavDrawerItem) drawer.adapter.getItem(6)).getTitle());
        list.performItemClick(null, 7, 7);
        drawer.mDrawerToggle.onDrawerClosed(menu);
        assertEquals(AboutUsActivity.class.getName(), next(settings));
        list.performItemClick(null, 6, 6);
        drawer.mDrawerToggle.onDrawerClosed(menu);
        // Confirming the logout dialog clears the login flag and user id and returns to Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();
        assertFalse(preference.getBoolean("User_logined"));
        assertEquals("", preference.getString("user_id"));
        assertEquals(HomeActivity.class.getName(), next(settings));
    }
}
