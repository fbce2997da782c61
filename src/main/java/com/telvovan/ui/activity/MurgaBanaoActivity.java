/*
 * Collects a six-field form (another person's name, mobile number and relation, the user's own
 * name and number, and a reason) and submits it through RestClient.murgabanao. onCreate binds the
 * views, prefills one of the user's own fields from decrypted preferences, and then attaches the
 * listeners. Each field has a watcher that re-runs that field's validator after every edit. The
 * submit button runs the same validators in order and then setapi, which repeats the length and
 * same-number checks before calling the server. A successful response restarts this activity,
 * which leaves an empty form.
 */
package com.telvovan.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvovan.ui.R;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.BasePojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MurgaBanaoActivity extends BaseActivity {
    private EditText input_theirname;
    private EditText input_theirmobileNumber;
    private EditText input_relation;
    private EditText input_yourName;
    private EditText input_yourMobileNumber;
    private EditText input_whyToMakeMurga;
    private TextInputLayout ll_theirname;
    private TextInputLayout ll_mobileNumber;
    private TextInputLayout ll_relation;
    private TextInputLayout ll_yourName;
    private TextInputLayout ll_yourMobileNumber;
    private TextInputLayout ll_whyToMakeMurga;
    private ImageView btn_info, Btn_murgaBanao_Submit;
    private Preferences preference;
    LinearLayout lyt, lytSearch;
    TextView tittle;
    ConnectionDetector cd;
    /**
     * Sampled once in initialization; the submit click and setapi both read this cached value and
     * never check the network again.
     */
    Boolean isInternetPresent = false;
    public CustomDialogActivity dialog;
    /**
     * Refers to this activity, used as the Context for dialogs, toasts, preferences and intents,
     * including inside anonymous listeners and callbacks where this would mean the listener
     * itself.
     */
    private MurgaBanaoActivity ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_murga_banao);
        // Created before setOnClickListner runs, because both click handlers call methods on this
        // dialog helper.
        dialog = new CustomDialogActivity();
        googleTracker("Murga Banao");
        firebaseAnalytics(this, "Murga Banao");
        System.out.println("getTime:" + getDateTime());
        // Registers this instance in the shared AppConstants.ACTIVITIES collection.
        AppConstants.ACTIVITIES.add(ctx);
        // Views must be bound before setOnClickListner, whose listeners use the submit and info
        // buttons.
        initialization();
        setOnClickListner();
    }

    private void initialization() {
        input_theirname = findViewById(R.id.their_name);
        input_theirmobileNumber = findViewById(R.id.their_mobileNumber);
        input_relation = findViewById(R.id.relation);
        input_yourName = findViewById(R.id.yourName);
        input_yourMobileNumber = findViewById(R.id.yourMobileNumber);
        input_whyToMakeMurga = findViewById(R.id.whyToMakeMurga);

        ll_theirname = findViewById(R.id.input_layout_their_name);
        ll_mobileNumber = findViewById(R.id.input_layout_mobileNumber);
        ll_relation = findViewById(R.id.input_layout_relation);
        ll_yourName = findViewById(R.id.input_layout_yourName);
        ll_yourMobileNumber = findViewById(R.id.input_layout_yourMobileNumber);
        ll_whyToMakeMurga = findViewById(R.id.input_layout_whyToMakeMurga);
        btn_info = findViewById(R.id.question);
        Btn_murgaBanao_Submit = findViewById(R.id.Btn_murgaBanao_Submit);
        // One watcher per field, each built with its own view so afterTextChanged can tell which
        // field changed.
        input_theirname.addTextChangedListener(new MyTextWatcher(input_theirname));
        input_theirmobileNumber.addTextChangedListener(new MyTextWatcher(input_theirmobileNumber));
        input_relation.addTextChangedListener(new MyTextWatcher(input_relation));
        input_yourName.addTextChangedListener(new MyTextWatcher(input_yourName));
        input_yourMobileNumber.addTextChangedListener(new MyTextWatcher(input_yourMobileNumber));
        input_whyToMakeMurga.addTextChangedListener(new MyTextWatcher(input_whyToMakeMurga));
        lytSearch = findViewById(R.id.search_text_layout);

        lyt = findViewById(R.id.search_layout);
        tittle = findViewById(R.id.tittle);

        preference = Preferences.getInstance(ctx);
        cd = new ConnectionDetector(ctx);
        // The result is kept for the life of this activity and reused by every later submit.
        isInternetPresent = cd.isConnectingToInternet();
        try {
            // Both values pass through decrypt. An exception from decrypt or from substring is
            // caught and only logged, so the screen still opens with the fields unlocked.
            String name = decrypt(preference.getString("User_name"));
            String type = decrypt(preference.getString("User_type"));
            // A Facebook_Kit login fills and locks the user's mobile field. Any other type,
            // including null, fills and locks the user's name field instead.
            if (type != null && type.equalsIgnoreCase("Facebook_Kit")) {
                // The stored user name is the phone number with a three-character country code prefix
                String mobile = name.substring(3);
                input_yourMobileNumber.setText(mobile);
                input_yourMobileNumber.setEnabled(false);
                // Sets the prefilled number's text colour to black after the field is disabled.
                input_yourMobileNumber.setTextColor(Color.BLACK);
            } else {
                input_yourName.setText(name);
                input_yourName.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClickListner() {
        Btn_murgaBanao_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the cached flag; if it was false at startup, every tap shows the
                // no-internet dialog until the activity is recreated.
                if (isInternetPresent) {
                    submitForm();
                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        });

        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info = getString(R.string.mm_info);
                String title = getString(R.string.mm_tittle);
                // Shows the title and text from string resources in a popup built by the dialog
                // helper.
                dialog.MurgabanaoInfoPopup(ctx, title, info);
            }
        });
    }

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
            // Dispatches on the id of the view this watcher was built with. The two mobile fields
            // share validateMobile, but each passes its own layout and field.
            switch (view.getId()) {
                case R.id.their_name:
                    validateName(ll_theirname, input_theirname);
                    break;
                case R.id.their_mobileNumber:
                    validateMobile(ll_mobileNumber, input_theirmobileNumber);
                    break;
                case R.id.relation:
                    validaterRelation(ll_relation, input_relation);
                    break;
                case R.id.yourName:
                    validateyouName(ll_yourName, input_yourName);
                    break;
                case R.id.yourMobileNumber:
                    validateMobile(ll_yourMobileNumber, input_yourMobileNumber);
                    break;
                case R.id.whyToMakeMurga:
                    validateMurgaDescription(ll_whyToMakeMurga, input_whyToMakeMurga);
                    break;
            }
        }
    }

    /**
     * Runs the validators in form order and stops at the first failure, so a tap shows at most one
     * toast. A failing own-name check returns without any toast. Only when all six checks pass is
     * setapi called.
     */
    private void submitForm() {
        if (!validateName(ll_theirname, input_theirname)) {
            Toast.makeText(ctx, "Please mention name", Toast.LENGTH_LONG).show();
            return;
        }
        if (!validateMobile(ll_mobileNumber, input_theirmobileNumber)) {
            Toast.makeText(ctx, "Mobile number must be contain 10 digits", Toast.LENGTH_LONG).show();
            return;
        }
        if (!validaterRelation(ll_relation, input_relation)) {
            Toast.makeText(ctx, "Please mention relation", Toast.LENGTH_LONG).show();
            return;
        }
        if (!validateyouName(ll_yourName, input_yourName)) {
            return;
        }
        if (!validateMobile(ll_yourMobileNumber, input_yourMobileNumber)) {
            Toast.makeText(ctx, "Mobile number must be contain 10 digits", Toast.LENGTH_LONG).show();
            return;
        }
        if (!validateMurgaDescription(ll_whyToMakeMurga, input_whyToMakeMurga)) {
            Toast.makeText(ctx, "Please insert some description.", Toast.LENGTH_LONG).show();
            return;
        }
        setapi();
    }

    @Override
    protected void onResume() {
        // super.onResume is inside the try, so an exception from it or from the toolbar setup is
        // logged instead of ending the resume.
        try {
            super.onResume();
            tittle.setVisibility(View.VISIBLE);
            tittle.setText("Murga Banao");
            // Writes a fixed value to the shared AppConstants.click_position before
            // setDrawerAndToolbar runs.
            AppConstants.click_position = 4;
            setDrawerAndToolbar("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setapi() {
        // Does nothing when the cached flag is false; the click handler has already checked the
        // same flag.
        if (isInternetPresent) {
            try {
                String theirMobile = input_theirmobileNumber.getText().toString();
                String yourMobile = input_yourMobileNumber.getText().toString();
                // Length counts characters, so any entry of 10 or more passes; for example, an
                // 11-character entry also gets through.
                if (input_theirmobileNumber.getText().length() >= 10) {
                    if (input_yourMobileNumber.getText().length() >= 10) {
                        // Case-insensitive comparison of the raw text; the same 10 digits in both
                        // fields stop the request here.
                        if (!theirMobile.equalsIgnoreCase(yourMobile)) {
                            // Shown before the call and dismissed in both callbacks; touches
                            // outside the dialog do not cancel it.
                            final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(ctx);
                            progressDialog.setCanceledOnTouchOutside(false);
                            String user_id = preference.getString("user_id");
                            String session = preference.getString("session");
                            // Sends the fields in a fixed parameter order, together with the
                            // current date from getDateTime and the stored user_id and session;
                            // the result arrives later through the callback.
                            RestClient.get().murgabanao(input_theirname.getText().toString(), input_theirmobileNumber.getText().toString(), input_relation.getText().toString(), getDateTime(), input_yourName.getText().toString(), input_yourMobileNumber.getText().toString(), user_id, input_whyToMakeMurga.getText().toString(), session, new Callback<BasePojo>() {
                                @Override
                                public void success(BasePojo pojo, Response response) {
                                    if (pojo != null) {
                                        // Status is compared as the string "true". On success, a
                                        // new instance of this activity is started and this one is
                                        // finished, which leaves an empty form, and the server
                                        // message is toasted either way.
                                        if (pojo.getStatus().equalsIgnoreCase("true")) {
                                            Intent intent = new Intent(ctx, MurgaBanaoActivity.class);
                                            startActivity(intent);
                                            ctx.finish();
                                            Toast.makeText(ctx, pojo.getMessage(), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(ctx, pojo.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    // Reached for every success callback, including a null body,
                                    // which therefore shows no message.
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On a network or HTTP error, the dialog closes without
                                    // telling the user anything.
                                    progressDialog.dismiss();
                                }
                            });
                        } else {
                            Toast.makeText(ctx, "Both mobile numbers cannot be same", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ctx, "Mobile number must be contain 10 digits", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ctx, "Mobile number must be contain 10 digits", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats the current date in the default locale and time zone as a four-digit year, a
     * two-digit month and a two-digit day separated by slashes; onCreate also prints it to stdout.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy/MM/dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
