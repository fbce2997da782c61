/*
 * Shows the signed-in user's stored profile and, for accounts of login type "app", lets them
 * change their password. onCreate inflates the layout, records analytics, binds views in init,
 * fills them in setProfileData, then starts a banner ad load whose result arrives through the
 * AdEventCallback methods. setProfileData reads each value from Preferences through decrypt and,
 * only for "app" logins, reveals the password section and wires its button via changePassword. The
 * button handler checks the three fields in a fixed order, showing a toast for the first failure,
 * and sends the change request through RestClient only when every check passes and a connection
 * was found at startup.
 */
package com.telvovan.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ResponseStatus;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.telvovan.ui.R;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.BasePojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileInfoActivity extends BaseActivity implements AdEventCallback {

    private TextView txtName, txtMobile, txtEmail, txtLogintype, txtLastlogin;
    private EditText edtOld, edtNew, edtConfirm;
    private Button btnChangepass;
    CircularImageView imgProfile;
    private ConnectionDetector cd;
    /**
     * Sampled once in init and never refreshed, so the password click handler uses the connection
     * state from when the screen was created.
     */
    private Boolean isInternetPresent = false;
    LinearLayout lytPass;
    String logintype;
    private Preferences preference;
    private ProfileInfoActivity ctx = this;
    private RelativeLayout bannerView;
    private StandardAd standardAd;
    /**
     * Fallback banner size; getBannerSize overwrites it only for screens inside its two size
     * bands.
     */
    BannerSize size = BannerSize.BANNER_SIZE_320x50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);
        googleTracker("User Profile");
        firebaseAnalytics(ProfileInfoActivity.this, "User Profile");
        // Adds this activity to the shared AppConstants.ACTIVITIES collection.
        AppConstants.ACTIVITIES.add(ctx);
        // set layout
        init();
        // set value
        setProfileData();

        // The ad is requested only when the layout has a banner container; onAdLoaded later
        // reveals and shows it.
        bannerView = getBannerView();

        if (bannerView != null) {
            String adUnit = getResources().getString(R.string.Home_screen_banner_adUnit);
            standardAd = new StandardAd(this, bannerView, adUnit, getBannerSize(), this);
            standardAd.loadAd();
        }
    }

    @Nullable
    protected RelativeLayout getBannerView() {
        // Returns null when the layout lacks the banner container, which makes onCreate skip the
        // ad entirely.
        return findViewById(R.id.banner_view_standard);
    }

    @NonNull
    protected BannerSize getBannerSize() {
        // Screen diagonal in inches from BaseActivity. Bounds are exclusive, so 6.0 gives 320x50
        // and 9.7 gives 728x90, while exactly 8.0, or anything from 10 up, matches neither band
        // and returns the current size field, initially 320x50.
        double inch = getScreenInch();
        if (inch > 4 && inch < 8) {
            size = BannerSize.BANNER_SIZE_320x50;
        }
        if (inch > 8 && inch < 10) {
            size = BannerSize.BANNER_SIZE_728x90;
        }
        return size;
    }

    private void init() {
        // Preference store shared with setProfileData and changePassword.
        preference = Preferences.getInstance(ctx);
        cd = new ConnectionDetector(ctx);
        isInternetPresent = cd.isConnectingToInternet();
        txtName = findViewById(R.id.full_name);
        txtMobile = findViewById(R.id.mobile);
        txtEmail = findViewById(R.id.email);
        txtLogintype = findViewById(R.id.login_type);
        txtLastlogin = findViewById(R.id.last_login);
        imgProfile = findViewById(R.id.circleView);
        edtOld = findViewById(R.id.old_pass);
        edtNew = findViewById(R.id.new_pass);
        edtConfirm = findViewById(R.id.confirm_pass);
        lytPass = findViewById(R.id.password_layout);
        btnChangepass = findViewById(R.id.btn_yes_exit);


    }

    /**
     * Each value is decrypted from its preference key; a view whose value is null or empty is left
     * with its layout text.
     */
    private void setProfileData() {
        try {
            // Get from local
            String name = decrypt(preference.getString("User_name"));
            String Email = decrypt(preference.getString("User_email"));
            String Mobile = decrypt(preference.getString("User_mobile"));
            logintype = decrypt(preference.getString("User_type"));
            String Lastlogin = decrypt(preference.getString("last_login_type"));
            String profileimage = decrypt(preference.getString(AppConstants.PROFILE_IMAGE));

            if (name != null && !name.equals("")) {
                txtName.setText(name.equalsIgnoreCase("") ? "N/A" : name);
            }
            if (Email != null && !Email.equals("")) {
                // For Facebook_Kit logins the stored email value is shown in the mobile field and
                // the email field shows N/A; the stored mobile value is not displayed for that
                // type.
                if(logintype.equalsIgnoreCase("Facebook_Kit")) {
                    txtEmail.setText("N/A");
                    txtMobile.setText(Email.equalsIgnoreCase("") ? "N/A" : Email);
                }else {
                    txtEmail.setText(Email.equalsIgnoreCase("") ? "N/A" : Email);
                }
            }
            if (Mobile != null && !Mobile.equals("")) {
                if(logintype.equalsIgnoreCase("Facebook_Kit")) {
                }else {
                    txtMobile.setText(Mobile.equalsIgnoreCase("") ? "N/A" : Mobile);
                }
            }
            if (logintype != null && !logintype.equals("")) {
                txtLogintype.setText(logintype.equalsIgnoreCase("") ? "N/A" : logintype);
            }
            if (Lastlogin != null && !Lastlogin.equals("")) {
                txtLastlogin.setText(Lastlogin.equalsIgnoreCase("") ? "N/A" : Lastlogin);
            }
            // Falls back to the bundled profile_img placeholder when no image URL is stored.
            if (profileimage != null && !profileimage.equals("")) {
                Picasso.with(ctx).load(profileimage).into(imgProfile);
            } else {
                Picasso.with(ctx).load(R.mipmap.profile_img).into(imgProfile);
            }
            // Only "app" logins, compared case-insensitively, get the visible password section and
            // a wired button; for other types the button gets no listener here.
            if (logintype != null && logintype.equalsIgnoreCase("app")) {
                lytPass.setVisibility(View.VISIBLE);
                changePassword();
            }
        } catch (NullPointerException e) {
            System.out.println("Exception " + e);
        }


    }

    public void changePassword() {
        try {
            // User id and session are read once when the listener is attached and captured by it,
            // so later preference changes are not seen by the request.
            final String userId = preference.getString("user_id");
            final String session = preference.getString("session");
            btnChangepass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inputs are trimmed, so a field of only spaces counts as empty and " abc123 "
                    // is checked as "abc123".
                    final String old_pass = edtOld.getText().toString().trim();
                    final String new_pass = edtNew.getText().toString().trim();
                    final String confirm_pass = edtConfirm.getText().toString().trim();
                    // Checks run in this order and only the first failing one shows a toast; for
                    // example a new password "abc12" passes the empty check but fails the length
                    // check because 5 < 6.
                    if (old_pass.equalsIgnoreCase("")) {
                        Toast.makeText(ctx, "Old password can't be empty", Toast.LENGTH_LONG).show();
                    } else if (new_pass.equalsIgnoreCase("")) {
                        Toast.makeText(ctx, "New password can't be empty", Toast.LENGTH_LONG).show();
                    }else if (new_pass.length()<6) {
                        Toast.makeText(ProfileInfoActivity.this, "New password must contain 6 character", Toast.LENGTH_LONG).show();
                    }else if (!isValidPassword(new_pass)) {
                        Toast.makeText(ProfileInfoActivity.this, "New password is invalid", Toast.LENGTH_LONG).show();
                    } else if (confirm_pass.equalsIgnoreCase("")) {
                        Toast.makeText(ctx, " Confirm password can't be empty", Toast.LENGTH_LONG).show();
                    }else if ((confirm_pass.length() < 6)) {
                        Toast.makeText(ctx, "Confirm password must contain 6 character", Toast.LENGTH_LONG).show();
                    } else if (!isValidPassword(new_pass)) {
                        Toast.makeText(ctx, "New password is invalid", Toast.LENGTH_LONG).show();
                    }else if (!isValidPassword(confirm_pass)) {
                        Toast.makeText(ctx, "Confirm password is invalid", Toast.LENGTH_LONG).show();
                    }  else if (!new_pass.equals(confirm_pass)) {
                        Toast.makeText(ProfileInfoActivity.this, "New and confirm passwords not match", Toast.LENGTH_LONG).show();
                    } else if (isInternetPresent) {
                        // The loading dialog cannot be dismissed by touching outside it; each
                        // callback path below dismisses it.
                        final ProgressDialog dialog = TelvoVanDialogs.showLoading(ctx);
                        dialog.setCanceledOnTouchOutside(false);
                        RestClient.get().changepassword(new_pass, old_pass, session, userId, new Callback<BasePojo>() {
                            @Override
                            public void success(BasePojo basePojo, Response response) {
                                // Status is a string compared case-insensitively to "true"; on
                                // success the password section is hidden, and in both branches the
                                // server's message is shown.
                                if (basePojo.getStatus().equalsIgnoreCase("true")) {
                                    lytPass.setVisibility(View.GONE);
                                    Toast.makeText(ctx, basePojo.getMessage(), Toast.LENGTH_LONG).show();

                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(ctx, basePojo.getMessage(), Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                               // A transport or HTTP error only closes the dialog; no message is
                               // shown and the form stays visible.
                               dialog.dismiss();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            System.out.println(e);
        }
    }


    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Forwards the lifecycle to the ad SDK; onPause makes the matching pause call.
            Privito.onActivityResumed(this);
            // Any exception in this block, including from super.onResume, is printed and
            // swallowed, skipping the later steps.
            setDrawerAndToolbar("Profile Info");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            Privito.onActivityPaused(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On failure the banner container keeps whatever visibility the layout gave it.
     */
    @Override
    public void onAdFailed(ResponseStatus responseStatus) {
    }

    @Override
    public void onAdLoaded() {
        // Ad request succeeded, start to show banner here.
        if(bannerView != null){
            // The container is revealed before showAd; standardAd is non-null here because
            // onCreate creates it whenever bannerView is non-null.
            bannerView.setVisibility(View.VISIBLE);
            standardAd.showAd();
        }
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdCompleted() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdOpened() {
    }
}
