/*
 * Collects first name, last name, email, mobile and a password pair, checks them field by field,
 * and registers the user through the RestClient API. initialization binds the views and attaches a
 * MyTextWatcher to each field so that field's validator reruns as the text changes. The submit
 * image runs submitForm, which stops at the first failing check and otherwise calls setapi. When
 * the server replies with a "true" status, the returned user details are saved in Preferences and
 * HomeActivity is started. Connectivity is read once while the screen is built, and both the click
 * handler and the request reuse that value.
 */
package com.telvovan.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvovan.ui.R;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.RegisterUserPojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpActivity extends BaseActivity {
    private EditText inputFname, inputLname, inputMobile, inputEmail, inputPassword, inputConfPassword;
    private ImageView iView_submit;
    private TextInputLayout inputLayoutFname, inputLayoutLname, inputLayoutMobile, inputLayoutEmail, inputLayoutPassword, inputLayoutConfPassword;
    private ConnectionDetector cd;
    /**
     * Set once in initialization from ConnectionDetector and not refreshed in this class, so the
     * submit button and setapi both act on the connectivity seen when the screen opened.
     */
    private Boolean isInternetPresent = false;
    private Preferences preference;
    /**
     * Holds the activity so the anonymous listeners and callbacks below can pass it as a Context,
     * where this would refer to the inner object.
     */
    private SignUpActivity ctx=this;
    public CustomDialogActivity dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        AppConstants.ACTIVITIES.add(ctx);
        googleTracker("Sign Up");
        firebaseAnalytics(this,"Sign Up");
        // Views must be bound before setOnClickListner runs, because it dereferences iView_submit.
        initialization();
        setOnClickListner();
    }


    private void initialization() {
        dialog=new CustomDialogActivity();
        inputFname = findViewById(R.id.first_name);
        inputLname = findViewById(R.id.last_name);
        inputMobile = findViewById(R.id.mbl_no);
        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        inputConfPassword = findViewById(R.id.cmf_password);
        iView_submit = findViewById(R.id.btSubmit);

        inputLayoutFname = findViewById(R.id.input_layout_f_name);
        inputLayoutLname = findViewById(R.id.input_layout_l_name);
        inputLayoutEmail = findViewById(R.id.input_layout_email);
        inputLayoutMobile = findViewById(R.id.input_layout_mbl);
        inputLayoutPassword = findViewById(R.id.input_layout_password);
        inputLayoutConfPassword = findViewById(R.id.input_layout_cmf_password);
        preference = Preferences.getInstance(ctx);
        cd = new ConnectionDetector(ctx);
        isInternetPresent = cd.isConnectingToInternet();

        // Both password fields are masked from code, and setInputType replaces whatever input type
        // they had before.
        inputPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputConfPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Each watcher keeps its own field so afterTextChanged can pick the matching validator by
        // view id.
        inputFname.addTextChangedListener(new MyTextWatcher(inputFname));
        inputLname.addTextChangedListener(new MyTextWatcher(inputLname));
        inputMobile.addTextChangedListener(new MyTextWatcher(inputMobile));
        inputEmail.addTextChangedListener(new MyTextWatcher(inputEmail));
        inputPassword.addTextChangedListener(new MyTextWatcher(inputPassword));
        inputConfPassword.addTextChangedListener(new MyTextWatcher(inputConfPassword));
    }

    private void setOnClickListner() {

        iView_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without connectivity the form is not validated at all; the no-internet dialog is
                // shown instead.
                if(isInternetPresent)
                    submitForm();
                else
                    dialog.NoInternetConnection(ctx);
            }
        });
    }


    /**
     * Checks run in a fixed order (first name, last name, email, mobile, then the password chain),
     * and only the first failure is reported as a toast; setapi is called only when every check
     * passes.
     */
    private void submitForm() {
        if (!validateFirstname(inputLayoutFname, inputFname))
        {
           Toast.makeText(ctx,"Please mention your name",Toast.LENGTH_LONG).show();
            return;
        }
        if (!validateLastname(inputLayoutLname, inputLname))
        {
            Toast.makeText(ctx,"Please mention your last name",Toast.LENGTH_LONG).show();
            return;
        }
        if (!validateEmail(inputLayoutEmail, inputEmail))
        {
            Toast.makeText(ctx,"Please mention your email",Toast.LENGTH_LONG).show();
            return;
        }
        if (!validateMobile(inputLayoutMobile, inputMobile))
        {
            Toast.makeText(ctx,"Please mention mobile no.",Toast.LENGTH_LONG).show();
            return;
        }

        // equalsIgnoreCase("") is true only for an empty string, so a password made only of spaces
        // passes this step and goes on to the length check.
        if (inputPassword.getText().toString().equalsIgnoreCase(""))
        {
            Toast.makeText(ctx,"Password can't be empty",Toast.LENGTH_LONG).show();

        }else if (inputPassword.getText().toString().length()<6)
        {
            // Length is counted on the raw text before any trimming: "abc12" has 5 characters and
            // stops here, while six spaces pass this test.
            Toast.makeText(ctx,"Password must contain 6 character",Toast.LENGTH_LONG).show();
        }
        else if (!validatePassword(inputLayoutPassword, inputPassword))
        {
            Toast.makeText(ctx,"Password is invalid",Toast.LENGTH_LONG).show();
        }
        else if (inputConfPassword.getText().toString().equalsIgnoreCase(""))
        {
            Toast.makeText(ctx,"Confirm password can't be empty",Toast.LENGTH_LONG).show();

        }else if (inputConfPassword.getText().toString().length()<6)
        {
            Toast.makeText(ctx,"Confirm password must contain 6 character",Toast.LENGTH_LONG).show();
        }
        else if (!validateConfirmPassword(inputLayoutConfPassword, inputConfPassword))
        {
            Toast.makeText(ctx,"Confirm password is invalid",Toast.LENGTH_LONG).show();
        }
        else if (!inputPassword.getText().toString().equals(inputConfPassword.getText().toString()))
        {
            Toast.makeText(ctx,"Password and confirm password not match",Toast.LENGTH_LONG).show();
        }
        else
            setapi();
    }

    /**
     * Shows a loading dialog that an outside touch cannot close. success dismisses it after
     * handling the body or after a NullPointerException, and failure dismisses it without showing
     * any message.
     */
    private void setapi() {
        // ANDROID_ID is sent as the device identifier, together with the platform string
        // "android".
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isInternetPresent) {
            final ProgressDialog d = TelvoVanDialogs.showLoading(SignUpActivity.this);
            d.setCanceledOnTouchOutside(false);
            // The full name is the trimmed first and last names joined by one space, e.g. first "
            // x " and last "y" give "x y". The trimmed first name is also sent on its own, and the
            // password is trimmed before it is sent, unlike in the length check in submitForm.
            RestClient.get().registerAppUser(inputFname.getText().toString().trim() + " " + inputLname.getText().toString().trim(), inputFname.getText().toString().trim(), inputPassword.getText().toString().trim(), inputMobile.getText().toString().trim(), inputEmail.getText().toString().trim(), deviceId, "android", new Callback<RegisterUserPojo>() {
                @Override
                public void success(RegisterUserPojo registerPojo, Response response) {
                    try {
                        if (registerPojo != null) {
                            // Only a status of "true", in any letter case, counts as success; any
                            // other status just toasts the server's message and stays on this
                            // screen.
                            if (registerPojo.getStatus().equalsIgnoreCase("true")) {
                                Toast.makeText(ctx, registerPojo.getMessage(), Toast.LENGTH_LONG).show();
                                // user_id and session are stored as received, while the five
                                // profile fields below go through encrypt first.
                                preference.setBoolean("User_logined", true);
                                preference.setString("user_id", registerPojo.getObject().getUser_id());
                                preference.setString("session", registerPojo.getObject().getSession());
                                preference.setString("User_name", encrypt(registerPojo.getObject().getFullname()));
                                preference.setString("User_mobile", encrypt(registerPojo.getObject().getMobile()));
                                preference.setString("User_email", encrypt(registerPojo.getObject().getEmail()));
                                preference.setString("User_type", encrypt(registerPojo.getObject().getLogin_type()));
                                preference.setString("last_login_type", encrypt(registerPojo.getObject().getLast_login_time()));
                                Intent intent = new Intent(ctx, HomeActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(ctx, registerPojo.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ctx, AppConstants.REGISTRATION_FAILED, Toast.LENGTH_LONG).show();
                        }
                        d.dismiss();
                    } catch (NullPointerException e) {
                        // A null status or null object in the response ends up here and is
                        // reported as a registration failure.
                        Toast.makeText(ctx, AppConstants.REGISTRATION_FAILED, Toast.LENGTH_LONG).show();
                        d.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Request errors only close the loading dialog; no message is shown to the
                    // user.
                    d.dismiss();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reruns the field's validator after every edit, passing the matching TextInputLayout and
     * EditText; the other two callbacks are empty.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // A view without one of the six ids falls through the switch with no effect.
            switch (view.getId()) {
                case R.id.first_name:
                    validateFirstname(inputLayoutFname, inputFname);
                    break;
                case R.id.last_name:
                    validateLastname(inputLayoutLname, inputLname);
                    break;
                case R.id.mbl_no:
                    validateMobile(inputLayoutMobile, inputMobile);
                    break;
                case R.id.email:
                    validateEmail(inputLayoutEmail, inputEmail);
                    break;
                case R.id.password:
                    validatePassword(inputLayoutPassword, inputPassword);
                    break;
                case R.id.cmf_password:
                    validateConfirmPassword(inputLayoutConfPassword, inputConfPassword);
                    break;
            }
        }
    }
}
