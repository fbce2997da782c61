/*
 * Signs a user in by one of several routes, each ending in a RestClient call that gets a fresh
 * callback from loginCallback. The e-mail and password route checks the form locally and then
 * calls loginAppUser. Facebook first asks the Graph API for the profile. Google and the AccountKit
 * phone screen return through onActivityResult, keyed by RC_SIGN_IN and RC_PHONE, and Twitter asks
 * for the e-mail once authorized. Each route calls showLoading just before its request, and the
 * callback dismisses that dialog, stores the user on a "true" status and hands over to goOn.
 */
package com.telvovan.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.telvovan.ui.R;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.AppUserInfoPojo;
import com.telvovan.ui.pojo.LoginUserDetailPojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;

import java.util.Arrays;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Login screen: e-mail and password (loginAppUser), Facebook (fblogin), and Google, Twitter and a
 * phone number through AccountKit (login). A successful login is stored like SignUpActivity's and
 * the screen then goes where its caller asked: Murga Banao, back to the caller, or Home.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    public static String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    /**
     * onActivityResult uses these request codes to tell the Google result from the AccountKit
     * result, so the two must stay distinct.
     */
    private static final int RC_SIGN_IN = 9001, RC_PHONE = 9002;

    private EditText inputEmail, inputPassword;
    private TextInputLayout inputLayoutEmail, inputLayoutPassword;
    /**
     * The activity itself, kept in a field so anonymous callbacks can pass it as a Context.
     */
    private LoginActivity ctx = this;
    public CustomDialogActivity dialog;
    private CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;
    private TwitterAuthClient twitterAuthClient;
    /**
     * Holds the dialog from the latest showLoading; whichever callback replies next dismisses the
     * dialog held here at that moment.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppConstants.ACTIVITIES.add(ctx);
        googleTracker("Login");
        firebaseAnalytics(this, "Login");
        dialog = new CustomDialogActivity();
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        inputLayoutEmail = (TextInputLayout) findViewById(R.id.input_layout_email);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_layout_password);
        // The password variation masks the typed characters.
        inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // onActivityResult forwards every result to this manager, which is what makes the Facebook
        // callback registered below fire.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The Facebook access token is used twice: to ask the Graph API for the profile,
                // and as a raw token string in the server login.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me, GraphResponse response) {
                        // A null profile means the Graph request gave no data; the method returns
                        // before showLoading, so no dialog is left open.
                        if (me == null) {
                            Toast.makeText(ctx, AppConstants.LOGIN_FAILED, Toast.LENGTH_LONG).show();
                            return;
                        }
                        showLoading();
                        // optString returns an empty string for a missing field, so an account
                        // that shares no e-mail logs in with "" as its e-mail.
                        RestClient.get().fblogin(me.optString("id"), "facebook", me.optString("email"),
                                loginResult.getAccessToken().getToken(), me.optString("name"), "android", deviceId(), loginCallback());
                    }
                });
                Bundle parameters = new Bundle();
                // Only these three fields are requested, and the callback above reads exactly
                // these.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // A cancelled Facebook login leaves the screen as it is, with no message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(ctx, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // requestProfile and requestEmail are what make getDisplayName and getEmail usable in
        // googleLogin.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestProfile().requestEmail().build();
        // enableAutoManage ties the client's connection to this activity's lifecycle, with client
        // id 0, and reports connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, 0, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        twitterAuthClient = new TwitterAuthClient();
        setOnClickListner();
    }

    private void setOnClickListner() {
        findViewById(R.id.btLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // online shows the no-connection dialog itself, so each network button needs no
                // else branch.
                if (online()) {
                    submitForm();
                }
            }
        });
        findViewById(R.id.btFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (online()) {
                    // These read permissions match the fields asked for in the Graph request; the
                    // outcome comes back through onActivityResult and callbackManager.
                    LoginManager.getInstance().logInWithReadPermissions(ctx, Arrays.asList("public_profile", "email"));
                }
            }
        });
        findViewById(R.id.btGoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (online()) {
                    googleSignIn();
                }
            }
        });
        findViewById(R.id.btTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (online()) {
                    twitterSignIn();
                }
            }
        });
        findViewById(R.id.btPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (online()) {
                    phoneSignIn();
                }
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the buttons above, forgot-password and sign-up open without a
                // connectivity check.
                dialog.ForgotPassword(ctx);
            }
        });
        findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, SignUpActivity.class));
            }
        });
    }

    private boolean online() {
        // Refreshes the connectivity flag on every call instead of relying on an earlier value.
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            dialog.NoInternetConnection(ctx);
        }
        return isInternetPresent;
    }

    private void submitForm() {
        // The e-mail is checked first, so when both fields are bad only the e-mail toast shows,
        // and no request is sent in either case.
        if (!validateEmail(inputLayoutEmail, inputEmail)) {
            Toast.makeText(ctx, R.string.login_email_missing, Toast.LENGTH_LONG).show();
            return;
        }
        if (!validateNormalPassword(inputLayoutPassword, inputPassword)) {
            Toast.makeText(ctx, R.string.login_password_missing, Toast.LENGTH_LONG).show();
            return;
        }
        showLoading();
        // Both values are trimmed, so leading or trailing spaces in the password are not sent.
        RestClient.get().loginAppUser(inputEmail.getText().toString().trim(), inputPassword.getText().toString().trim(), loginCallback());
    }

    private void googleSignIn() {
        // The sign-in screen's result comes back in onActivityResult under RC_SIGN_IN.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
    }

    private void googleLogin(GoogleSignInResult result) {
        // An unsuccessful result, which includes the user backing out of the Google screen, shows
        // the login-failed toast.
        if (result == null || !result.isSuccess()) {
            Toast.makeText(ctx, AppConstants.LOGIN_FAILED, Toast.LENGTH_LONG).show();
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        showLoading();
        // Arguments in order: provider id, provider label, e-mail, token, display name, platform,
        // and the device id.
        RestClient.get().login(account.getId(), "google plus", account.getEmail(), account.getIdToken(),
                account.getDisplayName(), "android", deviceId(), loginCallback());
    }

    private void twitterSignIn() {
        twitterAuthClient.authorize(ctx, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                final TwitterSession session = result.data;
                // The e-mail request needs the session that authorize returns, so the two calls
                // are nested.
                twitterAuthClient.requestEmail(session, new Callback<String>() {
                    @Override
                    public void success(Result<String> email) {
                        twitterLogin(session, email.data);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        // The account shares no e-mail: the server knows it by its user name.
                        twitterLogin(session, "");
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                Toast.makeText(ctx, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void twitterLogin(TwitterSession session, String email) {
        showLoading();
        // The Twitter user name fills both the id and the name slots; the session's OAuth token
        // string fills the token slot.
        RestClient.get().login(session.getUserName(), "twitter", email, session.getAuthToken().token,
                session.getUserName(), "android", deviceId(), loginCallback());
    }

    private void phoneSignIn() {
        Intent intent = new Intent(ctx, AccountKitActivity.class);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN).build());
        startActivityForResult(intent, RC_PHONE);
    }

    private void phoneLogin(AccountKitLoginResult result) {
        // A cancelled phone login returns quietly, while a cancelled Google login shows the
        // failure toast.
        if (result == null || result.wasCancelled()) {
            return;
        }
        if (result.getError() != null) {
            Toast.makeText(ctx, result.getError().getUserFacingMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // The account lookup is asynchronous, so the phone number is only available inside
        // onSuccess.
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                // The number, country code first, is the user name and goes in the e-mail slot,
                // as MurgaBanaoActivity and ProfileInfoActivity read it back.
                String phone = account.getPhoneNumber().toString();
                showLoading();
                RestClient.get().login(phone, "Facebook_Kit", phone, AccountKit.getCurrentAccessToken().getToken(),
                        phone, "android", deviceId(), loginCallback());
            }

            @Override
            public void onError(AccountKitError error) {
                Toast.makeText(ctx, error.getUserFacingMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private String deviceId() {
        // Every social route sends ANDROID_ID to identify the device; the e-mail and password
        // login does not send it.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void showLoading() {
        progress = TelvoVanDialogs.showLoading(ctx);
        // Keeps a tap outside the dialog from closing it while the request runs.
        progress.setCanceledOnTouchOutside(false);
    }

    private retrofit.Callback<AppUserInfoPojo> loginCallback() {
        return new retrofit.Callback<AppUserInfoPojo>() {
            @Override
            public void success(AppUserInfoPojo pojo, Response response) {
                progress.dismiss();
                // The status is compared without case, so "TRUE" also counts as success; any other
                // status shows the server's message and leaves the user on this screen.
                if (pojo == null) {
                    Toast.makeText(ctx, AppConstants.LOGIN_FAILED, Toast.LENGTH_LONG).show();
                } else if (pojo.getStatus().equalsIgnoreCase("true")) {
                    Toast.makeText(ctx, pojo.getMessage(), Toast.LENGTH_LONG).show();
                    // The details are saved before goOn, which finishes the activity.
                    storeLogin(pojo.getObject());
                    goOn();
                } else {
                    Toast.makeText(ctx, pojo.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progress.dismiss();
                // A network or HTTP error shows the generic failure text, not a server message.
                Toast.makeText(ctx, AppConstants.LOGIN_FAILED, Toast.LENGTH_LONG).show();
            }
        };
    }

    private void storeLogin(LoginUserDetailPojo user) {
        // user_id and session are stored as received; the other user values go through encrypt, so
        // whatever reads those keys back has to undo it.
        preference.setBoolean("User_logined", true);
        preference.setString("user_id", user.getUser_id());
        preference.setString("session", user.getSession());
        preference.setString("User_name", encrypt(user.getFullname()));
        preference.setString("User_mobile", encrypt(user.getMobile()));
        preference.setString("User_email", encrypt(user.getEmail()));
        preference.setString("User_type", encrypt(user.getLogin_type()));
        // The last-login time is stored under the key "last_login_type".
        preference.setString("last_login_type", encrypt(user.getLast_login_time()));
        preference.setString(AppConstants.PROFILE_IMAGE, encrypt(user.getProfile_image()));
    }

    /** Murga Banao when the login was asked for it, the caller for please_go_back, Home otherwise. */
    private void goOn() {
        Intent from = getIntent();
        // Either Murga Banao extra takes precedence over PLEASE_GO_BACK. With only PLEASE_GO_BACK,
        // no screen is started, and finish uncovers the caller.
        if (from.hasExtra(AppConstants.MB_FROM_MAIN_ACTIVITY) || from.hasExtra(AppConstants.MB_FROMSLIDER)) {
            startActivity(new Intent(ctx, MurgaBanaoActivity.class));
        } else if (!from.hasExtra(AppConstants.PLEASE_GO_BACK)) {
            startActivity(new Intent(ctx, HomeActivity.class));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to callbackManager first, so a Facebook login completes whatever the
        // request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            googleLogin(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else if (requestCode == RC_PHONE && data != null) {
            phoneLogin((AccountKitLoginResult) data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY));
        }
    }

    /**
     * Google client connection failures are ignored here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
