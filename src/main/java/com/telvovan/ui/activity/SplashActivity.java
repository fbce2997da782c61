/*
 * Runs the launch sequence. On first run it resets the stored login data. It then asks for the
 * overlay permission where the platform requires it, checks the server's version code against the
 * installed one, and finally asks for phone-state permission before opening HomeActivity. Control
 * passes through callbacks: the overlay settings screen returns to onActivityResult, the version
 * request returns to compareVersion, and the permission prompt returns to
 * onRequestPermissionsResult, and each of these can lead to goAhead. goAhead posts a delayed
 * launch of HomeActivity, which onBackPressed cancels. An outdated install gets an update dialog
 * instead, whose buttons open the store, continue the sequence, or close the app.
 */
package com.telvovan.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvovan.ui.R;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.VersionPojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.Preferences;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the return from the
     * overlay-permission settings screen.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * Request code that onRequestPermissionsResult matches for the phone-state prompt.
     */
    private static final int READ_PHONE_RESULT = 100;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public ImageView kenBurnsView;
    private Handler splashTimeHandler;
    /**
     * Milliseconds that goAhead waits before opening HomeActivity.
     */
    private int delay = 4000;
    private Runnable finalizer;
    /**
     * Default shared preferences, passed to markAsAsked when permissions are requested.
     */
    private SharedPreferences sharedPreferences;
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected;
    public CustomDialogActivity dialog;

    /**
     * Filled in by Init: versionCode is the installed code that is compared with the server's
     * code, and versionName becomes the update dialog's title.
     */
    PackageInfo pInfo = null;
    String versionName;
    int versionCode;
    Preferences preference;
    Integer nVer;
    /**
     * Version name and code as sent by the server; versioncode is parsed into nVer.
     */
    String version;
    Integer ver;
    String versioncode;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();
        dialog = new CustomDialogActivity();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        preference = Preferences.getInstance(this);
        kenBurnsView = findViewById(R.id.image);
        System.out.println("Notification on splash:" + preference.getString(AppConstants.NOTIFICATION));
        String notification = preference.getString(AppConstants.NOTIFICATION);
        // A missing or empty notification setting defaults to "true"; an existing value, including
        // "false", is kept.
        if (notification == null || notification.equals("")) {
            System.out.println("enter::::");
            preference.setString(AppConstants.NOTIFICATION, "true");

        }
        // The first-run reset happens before the permission and version steps begin.
        clearPrefernces();
        overlaypermission();

    }

    public void overlaypermission() {
        // Settings.canDrawOverlays exists only from API 23 (M), so older versions go straight to
        // Init. On 23 and above without the grant, the settings screen opens and the flow resumes
        // in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent in = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(in, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                Init();
            }
        } else {
            Init();
        }

    }

    public void Init() {
        try {
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
            // isInternetPresent was sampled once in onCreate; without connectivity the no-internet
            // dialog is shown and the version check is skipped.
            if (isInternetPresent) {
                checkVersion();
            } else {
                dialog.NoInternetConnection(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkVersion() {

        if (isInternetPresent) {
            try {
                // Asks the server for the "android" version record; the reply is handled in the
                // callback, not in this method.
                RestClient.get().getVersion("android", new Callback<VersionPojo>() {
                    @Override
                    public void success(VersionPojo versionPojo, Response response) {

                        try {
                            // Only a "true" status moves the flow on. Any other status leaves the
                            // splash showing without navigating; a failed request shows the
                            // no-internet dialog.
                            if (versionPojo.getStatus().equalsIgnoreCase("true")) {
                                String forceUpdate = versionPojo.getObject().getForce_update();
                                versioncode = versionPojo.getObject().getCode();
                                version = versionPojo.getObject().getVer();
                                // The server code arrives as a string and is parsed as a decimal
                                // integer before the comparison; e.g. "12" becomes 12.
                                nVer = Integer.parseInt(versioncode);
                                ver = versionCode;
                                compareVersion(nVer, ver, forceUpdate);
                            }
                            System.out.println("xxxSuccess");


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("xxxfail");
                        dialog.NoInternetConnection(SplashActivity.this);
                    }
                });
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * The update is offered only when the server code is strictly greater than the installed one.
     * Server 12 against installed 11 shows the dialog. 11 against 11, or an older server code,
     * continues to the permission step on API 23 and above, or straight to goAhead below it.
     */
    public void compareVersion(int code, int installCode, String force_update) {
        try {
            if (code > installCode) {
                UpdateVersion(this, String.format("Version : %s", versionName), String.format("New version available( Latest Version: %s is available ) \nPlease download and Install new version.", version), force_update);
                Log.e("app_version", "enter");
            } else {
                Log.e("app_version", "enter2");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    addPermissionDialogMarshMallow();
                } else {
                    goAhead();
                }

            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request is handled here. If the user comes back without granting it, a
        // toast is shown and Init is not called, so the sequence stops.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "SYSTEM_ALERT_WINDOW permission not granted...", Toast.LENGTH_SHORT).show();
                } else {
                    Init();
                }
            }
        }
    }

    /**
     * Shows a full-screen translucent dialog with the installed version in the header and the
     * update message in the body; which button the user presses decides whether the launch
     * continues.
     */
    public void UpdateVersion(final Activity activity, String title, String meaasge, String force_update) {
        try {
            this.activity = activity;
            final Dialog dialogLogout = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialogLogout.setContentView(R.layout.custom_version_alert_dialog);
            TextView exit_txt = dialogLogout.findViewById(R.id.text_exit);
            TextView header = dialogLogout.findViewById(R.id.dialog_header);
            header.setVisibility(View.VISIBLE);
            exit_txt.setText(meaasge);
            header.setText(title);
            Button confirm = dialogLogout.findViewById(R.id.btn_yes_exit);
            confirm.setText("UPDATE");
            Button cancel = dialogLogout.findViewById(R.id.btn_no_exit);
            cancel.setText("CANCEL");
            Button close = dialogLogout.findViewById(R.id.btn_force_close);
            close.setText("CLOSE");
            // Only one of CLOSE and CANCEL is made visible here: a force_update of "true" (any
            // case) shows CLOSE, anything else shows CANCEL, and the other keeps the visibility
            // the layout gives it.
            if (force_update.equalsIgnoreCase("true")) {
                close.setVisibility(View.VISIBLE);
            } else {
                cancel.setVisibility(View.VISIBLE);
            }
            ImageView dialog_cross = dialogLogout.findViewById(R.id.dialog_header_cross);
            // The header cross only dismisses the dialog; it does not start any next step.
            dialog_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogLogout.dismiss();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogLogout.dismiss();

                    // Sends the user to the home screen, finishes this activity and ends the
                    // process, so nothing continues after CLOSE.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startMain);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogLogout.dismiss();
                    goToMarket(activity);
                }
            });
            // CANCEL continues the same way as an up-to-date install does, through the permission
            // step or goAhead.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        addPermissionDialogMarshMallow();
                    } else {
                        goAhead();
                    }
                    dialogLogout.dismiss();
                }
            });
            // Consumes the back key so it cannot dismiss the dialog; other keys get the default
            // handling.
            dialogLogout.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            dialogLogout.show();
        } catch (Exception e) {
            System.out.println("splash:" + e);
        }
    }

    /**
     * Requests READ_PHONE_STATE when it appears in the list from findUnAskedPermissions and calls
     * markAsAsked for each requested permission. Otherwise it decides what to do from the list
     * returned by findRejectedPermissions.
     */
    private void addPermissionDialogMarshMallow() {

        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);

        permissionsToRequest = findUnAskedPermissions(permissions);
        permissionsRejected = findRejectedPermissions(permissions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (permissionsToRequest.size() > 0)  //we need to ask for permissions
            {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), READ_PHONE_RESULT);

                for (String perm : permissionsToRequest) {
                    markAsAsked(perm, sharedPreferences);
                }
            } else
            {
                // With one permission in the list, this holds only when the rejected list is empty
                // (0 < 1); a rejected READ_PHONE_STATE gives 1 < 1, which is false, so goAhead is
                // not called.
                if (permissionsRejected.size() < permissions.size()) {

                    goAhead();
                }
                if (permissionsRejected.size() > 0) {
                    if (permissionsToRequest != null && permissionsToRequest.size() > 0) {
                        requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), READ_PHONE_RESULT);
                    }
                    for (String perm : permissionsToRequest) {
                        markAsAsked(perm, sharedPreferences);
                    }

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_PHONE_RESULT: {
                if (hasPermission(Manifest.permission.READ_PHONE_STATE))
                    goAhead();
                else {
                    permissionsRejected.add(Manifest.permission.READ_PHONE_STATE);
                    clearMarkAsAsked(Manifest.permission.READ_PHONE_STATE);
                    makePostRequestSnack("permission for manage phone calls was rejected. Please allow to run the app."
                            , permissionsRejected.size());
                }
            }

        }

    }


    public void goAhead() {
        splashTimeHandler = new Handler();
        finalizer = new Runnable() {
            @Override
            public void run() {

                // Runs once after the delay. finish keeps the splash out of the back stack, and
                // the transition override is applied right after the finish call.
                Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        };
        // The Runnable is kept in finalizer so that onBackPressed can remove it before it fires.
        splashTimeHandler.postDelayed(finalizer, delay);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, delay);


    }


    /**
     * Opens the store details page for the package id in the URI. FLAG_ACTIVITY_NEW_TASK lets it
     * start from any Context, and the splash finishes afterwards. If the start throws, for example
     * because no app handles the URI, the exception is printed and the splash stays open.
     */
    public void goToMarket(Context context) {  //take us into google play
        try {
            Uri uri = Uri.parse("market://details?id=com.telvovan.ui&hl=en");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
            finish();
        } catch (Exception r) {
            System.out.println(r);
        }
    }

    /**
     * Resets only while the first_login marker is null or empty. It writes "first" as the marker
     * and blanks the login flag, profile image, user id, profile fields and session, so later
     * launches leave these values alone.
     */
    public void clearPrefernces() {
        try {
            String firstLogin = preference.getString("first_login");
            if (firstLogin == null || firstLogin.equals("")) {
                System.out.println("ENTER FIRST TIME IN CLEAR PREF");
                preference.setString("first_login", "first");
                preference.setBoolean("User_logined", false);
                preference.setString(AppConstants.PROFILE_IMAGE,"");
                preference.setString("user_id","");
                preference.setString("User_name","");
                preference.setString("User_mobile","");
                preference.setString("User_email","");
                preference.setString("User_type","");
                preference.setString("last_login_type","");
                preference.setString("session","");
            }
        } catch (NullPointerException e) {
            System.out.println(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the pending HomeActivity launch, so HomeActivity is not started after the user
        // has left the splash with back.
        if (splashTimeHandler != null && finalizer != null)
            splashTimeHandler.removeCallbacks(finalizer);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
