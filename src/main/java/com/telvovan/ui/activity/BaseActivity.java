/*
 * Shared base for the app's activities. onCreate prepares the default SharedPreferences, the
 * Preferences singleton, an Encryption helper, a one-time connectivity reading and a Firebase
 * Analytics instance, and the instance helpers then rely on that state. Subclasses call these
 * helpers for analytics screen logging, drawer and toolbar setup, back navigation with slide
 * animations, permission bookkeeping, form validation and keyboard control. Each validator sets an
 * error on a TextInputLayout and focuses the field when its input fails. Static helpers wrap a
 * list adapter with native stream ads, delete directory trees and turn a timestamp into a relative
 * "ago" phrase.
 */
package com.telvovan.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.StreamAdAdapter;
import com.privito.sdk.utils.PrivitoLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telvovan.ui.R;
import com.telvovan.ui.fragment.DrawerFragment;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.Encryption;
import com.telvovan.ui.utils.TelvoVanApplication;
import com.telvovan.ui.utils.Preferences;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getCanonicalName();
    /**
     * The activity itself as a Context, fixed when the instance is built.
     */
    public final Context ctx = this;
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    public Activity activity;
    public DrawerLayout mDrawerLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    public Encryption encryption;
    protected Toolbar toolbar;
    /**
     * Stays false until onCreate stores the ConnectionDetector result, and the shown code never
     * refreshes it afterwards.
     */
    Boolean isInternetPresent;
    ConnectionDetector cd;
    Preferences preference;
    /**
     * Default preferences holding the per-permission asked flags; null until onCreate runs, so the
     * permission helpers must not be called earlier.
     */
    private SharedPreferences sharedPreferences;

    public BaseActivity() {
        isInternetPresent = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        preference = Preferences.getInstance(this);
        // Kept in a public field so encrypt and decrypt, and any subclass, share this one
        // configured instance.
        encryption = Encryption.getDefault("Key", "Salt", new byte[16]);
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();
        // Creates the analytics instance eagerly, so firebaseAnalytics normally finds it already
        // set.
        getInstance();
    }


    /**
     * Delegates to the Encryption built in onCreate, so calling it before onCreate throws
     * NullPointerException on the null field.
     */
    public String encrypt(String str) {
        return encryption.encryptOrNull(str);
    }

    public String decrypt(String encStr) {
        return encryption.decryptOrNull(encStr);
    }

    public void googleTracker(String screenName) {
        // Obtain the shared Tracker instance.
        Tracker mTracker = ((TelvoVanApplication) getApplication()).getTracker(TelvoVanApplication.TrackerName.APP_TRACKER);
        // The screen name is set on the tracker before the hit is built, so the screen-view hit
        // sent next carries it.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The activity parameter is not read. The event is logged as "app_screen" with the name under
     * "screen_name", after making sure the lazily created instance exists.
     */
    public void firebaseAnalytics(Activity activity, String screenName) {
        // Obtain the FirebaseAnalytics instance.
        if (mFirebaseAnalytics == null) {
            getInstance();
        }
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        mFirebaseAnalytics.logEvent("app_screen", bundle);
    }

    /**
     * Lazy accessor: the first call creates the instance for this activity, and later calls return
     * that same object.
     */
    public FirebaseAnalytics getInstance() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            return mFirebaseAnalytics;
        } else {
            return mFirebaseAnalytics;
        }
    }

    @Override
    public void onBackPressed() {
        // An open left drawer takes the back press and only closes. Otherwise normal back runs,
        // with the reverse of the slide used by AboutUsInfoButton.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    public void AboutUsInfoButton(Activity activity) {
        String activityName = "com.telvovan.ui.activity.AboutUsActivity";
        // Finishes the first tracked About Us instance before starting a new one, so the new
        // screen replaces it on the stack instead of stacking a copy.
        removeActivity(activityName);
        Intent intent = new Intent(activity, AboutUsActivity.class);
        // The activity starts from this instance, but the transition is overridden on the activity
        // passed in, which should therefore be the current one.
        startActivity(intent);
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Activities are matched by toString containing the class name, since the default
     * Object.toString starts with the class name. Null entries are skipped.
     */
    private void removeActivity(String activityName) {
        for (int i = 0; i < AppConstants.ACTIVITIES.size(); i++) {
            if (AppConstants.ACTIVITIES.get(i) != null) {
                if (AppConstants.ACTIVITIES.get(i).toString().contains(activityName)) {
                    AppConstants.ACTIVITIES.get(i).finish();
                    // The break right after remove stops the loop, so the index shift caused by
                    // removal never skips an element.
                    AppConstants.ACTIVITIES.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Static, so any screen can wrap its list adapter; the returned adapter wraps the given one
     * and interleaves native ads into it.
     */
    public static StreamAdAdapter adapter(BaseAdapter adapter, NativeAdView.Builder builder, Context context) {

        // Ad views use medium star ratings, the default attribution text "Sponsored" and the
        // call-to-action text "Go"; the description setter returns null.
        NativeAdView.Attributes attributes = new NativeAdView.Attributes()
                .setStarRating(new NativeAdView.Attributes.Setter<NativeAdView.Attributes.StarRating>() {
                    @Override
                    public NativeAdView.Attributes.StarRating set(@NonNull NativeAdView.Attributes.StarRating viewHolder) {
                        return viewHolder.setStarRatingStyle(NativeAdView.Attributes.StarRating.Style.MEDIUM);
                    }
                })
                .setAdAttribution(new NativeAdView.Attributes.Setter<NativeAdView.Attributes.AdAttribution>() {
                    @Override
                    public NativeAdView.Attributes.AdAttribution set(@NonNull NativeAdView.Attributes.AdAttribution viewHolder) {
                        return viewHolder.setDefaultText("Sponsored");
                    }
                })
                .setCallToAction(new NativeAdView.Attributes.Setter<NativeAdView.Attributes.CallToAction>() {
                    @Override
                    public NativeAdView.Attributes.CallToAction set(@NonNull NativeAdView.Attributes.CallToAction viewHolder) {
                        return viewHolder.setDefaultText("Go");
                    }
                })
                .setDescription(new NativeAdView.Attributes.Setter<NativeAdView.Attributes.Description>() {
                    @Override
                    public NativeAdView.Attributes.Description set(@NonNull NativeAdView.Attributes.Description viewHolder) {
                        return null;
                    }
                });

        StreamAdAdapter nativeAdView = new StreamAdAdapter.Builder()
                .setAdapter(adapter)
                .setAdUnitId(AD_UNIT_ID)
                .setViewBuilder(builder)
                .setAdViewAttributes(attributes)
                .build(context);

        // Loading starts at once, before the caller attaches the adapter, and SDK debug logging is
        // then switched on globally.
        nativeAdView.loadAd();
        PrivitoLogger.setDebugMode(true);
        return nativeAdView;
    }

    public void clearApplicationData() {
        File cache = getCacheDir();
        // The parent of the cache directory is the app's private data directory, whose entries are
        // scanned below.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                // Each pass for an entry other than "lib" deletes every listed subdirectory except
                // the one sharing that entry's name. With two or more such entries, every listed
                // directory is removed by some pass; for example, the "cache" pass deletes
                // "files", and the "files" pass deletes "cache".
                if (!s.equals("lib")) {
                    if (!s.equalsIgnoreCase("cache")) {
                        File f = new File(appDir, "cache");
                        deleteDir(f);
                    }

                    if (!s.equalsIgnoreCase("code_cache")) {
                        File f = new File(appDir, "code_cache");
                        deleteDir(f);
                    }

                    if (!s.equalsIgnoreCase("files")) {
                        File f = new File(appDir, "files");
                        deleteDir(f);
                    }

                    if (!s.equalsIgnoreCase("shaders")) {
                        File f = new File(appDir, "shaders");
                        deleteDir(f);
                    }

                    if (!s.equalsIgnoreCase("no_backup")) {
                        File f = new File(appDir, "no_backup");
                        deleteDir(f);
                    }

                    if (!s.equalsIgnoreCase("databases")) {
                        File f = new File(appDir, "databases");
                        deleteDir(f);
                    }

                    if (!s.equalsIgnoreCase("app_textures")) {
                        File f = new File(appDir, "app_textures");
                        deleteDir(f);
                    }

                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                    System.out.println("**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Depth-first: children go first because File.delete removes only empty directories. For a
     * plain file, the result of its own delete is returned.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                // The first failing child stops the walk and returns false, leaving the remaining
                // siblings and this directory in place.
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, so it also closes an open drawer and
        // plays the back animation.
        if (id == android.R.id.home) {

            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after setContentView with a layout holding toolbar, drawer_layout and
     * fragment_drawer. It sets mDrawerLayout, which onBackPressed and the keyboard helpers use;
     * the protected toolbar field is not assigned, and the view is returned instead.
     */
    public Toolbar setDrawerAndToolbar(String title) {

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.mipmap.murga_icon);
        getSupportActionBar().setTitle(title);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        DrawerFragment drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        drawerFragment.setUp(mDrawerLayout, toolbar);

        return toolbar;
    }

    public boolean hasPermission(String permission) {
        // Below API 23, permissions are granted at install time, so true is returned without a
        // check. canMakeSmores is true from API 23 on.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !canMakeSmores()) {
            return true;
        }
        return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public boolean shouldWeAsk(String permission) {
        // The permission string is the preference key, and a missing key reads as true, so every
        // permission counts as askable until markAsAsked stores false.
        return (sharedPreferences.getBoolean(permission, true));
    }

    /**
     * Writes to the preferences passed in, while shouldWeAsk reads the default ones; pass the
     * default preferences for the flag to be seen there.
     */
    public void markAsAsked(String permission, SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putBoolean(permission, false).apply();
    }

    public void clearMarkAsAsked(String permission) {
        sharedPreferences.edit().putBoolean(permission, true).apply();
    }

    /**
     * Returns every wanted permission not yet granted, in the order given, without consulting the
     * asked flags.
     */
    public ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();

        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }
        return result;
    }

    /**
     * Keeps only permissions that are both not granted and already marked as asked. For example, a
     * denied CAMERA is included after markAsAsked, but not before.
     */
    public ArrayList<String> findRejectedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();

        for (String perm : wanted) {
            if (!hasPermission(perm) && !shouldWeAsk(perm)) {
                result.add(perm);
            }
        }
        return result;
    }

    public boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public void makePostRequestSnack(String message, int mStatusCode) {
        // The application context lets the toast outlive this activity, which finishes right
        // after. For example, 404 with "Not found" shows "404 Not found".
        Toast.makeText(getApplicationContext(), String.valueOf(mStatusCode) + " " + message, Toast.LENGTH_SHORT).show();
        finish();
    }

    public boolean validateEmail(TextInputLayout inputLayoutEmail, EditText strEmail) {
        String email = strEmail.getText().toString().trim();

        // The email is trimmed first. On success setErrorEnabled(false) clears any earlier error,
        // and the other validators follow the same pattern.
        if (email.isEmpty() || !isValidEmail(email)) {
            inputLayoutEmail.setError(getString(R.string.err_msg_email));
            requestFocus(strEmail);
            return false;
        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    public boolean validatePassword(TextInputLayout textInputLayout, EditText password) {
        System.out.println("Length pass:" + password.getText().length());
        // Logs the untrimmed length, then checks the trimmed text against the strength rules of
        // isValidPassword.
        if (!isValidPassword(password.getText().toString().trim())) {
            textInputLayout.setError(getString(R.string.err_msg_valid_password));
            requestFocus(password);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validateConfirmPassword(TextInputLayout textInputLayout, EditText password) {
        System.out.println("Length pass:" + password.getText().length());
        // Uses the same strength rule as validatePassword and differs only in the error text
        // shown.
        if (!isValidPassword(password.getText().toString().trim())) {
            textInputLayout.setError(getString(R.string.err_msg_valid_confirm_password));
            requestFocus(password);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validateNormalPassword(TextInputLayout textInputLayout, EditText password) {
        // Only rejects empty input; the text is not trimmed, so a value of spaces passes.
        if (password.getText().toString().isEmpty()) {
            textInputLayout.setError(getString(R.string.err_msg_valid_password));
            requestFocus(password);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validateFirstname(TextInputLayout textInputLayout, EditText firstname) {
        if (firstname.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.err_msg_firstname));
            requestFocus(firstname);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validateLastname(TextInputLayout textInputLayout, EditText lastname) {
        if (lastname.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.err_msg_lastname));
            requestFocus(lastname);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validateMobile(TextInputLayout textInputLayout, EditText mobile) {
        // Emptiness is tested on the trimmed text but the length on the raw text, and digits are
        // not checked. For example, "12345 67890" (11 chars) passes and "123" fails.
        if (mobile.getText().toString().trim().isEmpty() || mobile.getText().toString().length() < 10) {
            textInputLayout.setError(getString(R.string.err_msg_Mobile));
            requestFocus(mobile);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isValidPassword(String password) {
        Pattern pattern;
        Matcher matcher;
        // The lookaheads each demand a digit, a lowercase letter, an uppercase letter and one of @
        // # $ %, and .{6,} needs at least six characters; matches() tests the whole string. For
        // example, "Abc@12" passes and "abc@12" fails for lack of an uppercase letter.
        final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%]).{6,})";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }

    private void requestFocus(View view) {
        // The keyboard mode is changed only if the view accepted focus, so the keyboard appears
        // for the field that now has the error.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public boolean validateName(TextInputLayout textInputLayout, EditText name) {
        if (name.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.err_msg_name));
            requestFocus(name);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validaterRelation(TextInputLayout textInputLayout, EditText relation) {
        if (relation.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.err_msg_relation));
            requestFocus(relation);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validateyouName(TextInputLayout textInputLayout, EditText yourname) {
        if (yourname.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.err_msg_your_name));
            requestFocus(yourname);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validateMurgaDescription(TextInputLayout textInputLayout, EditText murgay) {
        if (murgay.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.err_msg_murga_description));
            requestFocus(murgay);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Returned unchanged when reading the display metrics throws, and otherwise overwritten with
     * the latest computed diagonal.
     */
    double screenInches = 5;

    public double getScreenInch() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            int dens = dm.densityDpi;

            // Pixels divided by dots per inch give each side in inches. For example, 1080x1920 at
            // 480 dpi gives 2.25 and 4.0, so the diagonal is sqrt(21.0625), about 4.59.
            double wi = (double) width / (double) dens;
            double hi = (double) height / (double) dens;

            screenInches = Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenInches;
    }

    public static String getDateDiffString(String input_date) {
        String diffString = "";
        long diff = 0;
        Date dateToday = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.ENGLISH);
        Date date = null;
        long diffSeconds = 0, diffMinutes = 0, diffHours = 0, diffDays = 0;
        try {
            // An unparseable input is caught and leaves every difference at 0, so an empty string
            // is returned. Future dates give negative differences and also return an empty string.
            date = formatter.parse(input_date);
            diff = dateToday.getTime() - date.getTime();
            // The TimeUnit conversions truncate toward zero, so 119 seconds is 1 minute.
            diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            diffHours = TimeUnit.MILLISECONDS.toHours(diff);
            diffDays = TimeUnit.MILLISECONDS.toDays(diff);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // All divisions are integer. For example, 75 days gives "2 months ago", 45 days "1 month
        // ago", 20 days "2 weeks ago", 10 days "1 week ago" and 5 days "5 days ago".
        if (diffDays > 1) {
            if (diffDays > 60) {
                diffString = diffDays / 30 + " months ago";
            } else if (diffDays > 30) {
                diffString = diffDays / 30 + " month ago";
            } else if (diffDays > 14) {
                diffString = diffDays / 7 + " weeks ago";
            } else if (diffDays > 7) {
                diffString = diffDays / 7 + " week ago";
            } else {
                diffString = diffDays + " days ago";
            }
        } else if (diffMinutes > 60) {
            diffString = diffHours + " hours ago";
        } else if (diffMinutes >= 1) {
            diffString = diffMinutes + " mins ago";
        } else if (diffSeconds >= 1) {
            diffString = diffSeconds + " sec ago";
        }

        return diffString;
    }

    /**
     * Hide Keyboard
     */
    public void hideSoftKeyboard() {
        // A focused view is needed for its window token; the drawer is closed as well so it does
        // not stay over the screen. The flags are 0.
        if (getCurrentFocus() != null) {
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawers();
            }
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Show Keyboard
     */
    public void showSoftKeyboard() {
        if (getCurrentFocus() != null) {
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawers();
            }
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            // This toggles the keyboard with SHOW_IMPLICIT, so calling it while the keyboard is
            // already up hides it instead.
            inputMethodManager.toggleSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }
}
