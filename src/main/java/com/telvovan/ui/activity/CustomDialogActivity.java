/*
 * Builds and shows full-screen translucent dialogs on top of whatever Activity a caller passes in:
 * a forgot-password form that posts the entered email through RestClient, a no-internet notice
 * that can open system settings, two login prompts that open LoginActivity, and two one-button
 * message boxes. Every dialog method inflates its own layout into a new Dialog, sets the header
 * and body text, wires its buttons and then shows it, so the caller's Activity, not this instance,
 * supplies the window. Most methods also store that Activity in the shared activity field, which
 * ForgotPassword later reads to host its loading spinner.
 */
package com.telvovan.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvovan.ui.R;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.BasePojo;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CustomDialogActivity extends BaseActivity {
	/**
	 * Last Activity handed to ForgotPassword, LoginIn, LoginInAndGoBack, Error or
	 * MurgabanaoInfoPopup; NoInternetConnection leaves it unchanged.
	 */
	public Activity activity;
	/**
	 * Filled only by LoginInAndGoBack's decline handlers, from the Activity passed to that call.
	 */
	public Preferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cd and isInternetPresent are inherited; none of the dialog methods below read them, so
		// they work on an instance that never ran this lifecycle method.
		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();
	}

	/**
	 * OK validates the typed text and, only if it is valid, sends the address to the
	 * forgot-password endpoint while a spinner runs that outside touches cannot close. Either
	 * reply shows a long toast and closes both the spinner and the form; an invalid address keeps
	 * the form open and shows a toast.
	 */
	public void ForgotPassword(final Activity ctx) {
		activity = ctx;
		final Dialog dialogLogout = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialogLogout.setContentView(R.layout.custom_forgotpwd_dialog);
		final TextInputLayout inputLayout = dialogLogout
				.findViewById(R.id.input_layout_email);
		TextView txtText = dialogLogout
				.findViewById(R.id.text_exit);
		TextView dialog_header = dialogLogout
				.findViewById(R.id.dialog_header);
		final EditText email = dialogLogout
				.findViewById(R.id.editPassword);
		dialog_header.setVisibility(View.VISIBLE);
		txtText.setText("Please enter your email id");
		dialog_header.setText("Forgot Password");

		Button btnLogOut = dialogLogout
				.findViewById(R.id.btn_yes_exit);
		btnLogOut.setText("OK");

		Button btnLogOutCancel = dialogLogout
				.findViewById(R.id.btn_no_exit);
		btnLogOutCancel.setText("CANCEL");

		ImageView cancelButton = dialogLogout
				.findViewById(R.id.dialog_header_cross);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLogout.dismiss();
			}
		});
		btnLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isValidEmail(email.getText().toString())) {
					if (email.getText().length() > 0) {
						final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(activity);
						progressDialog.setCanceledOnTouchOutside(false);
						// The address is read again from the view and trimmed here rather than
						// reusing the validated string; the reply's message, the server text or
						// the Retrofit error text, becomes the toast.
						RestClient.get().forgetPassword(
								((EditText) dialogLogout
										.findViewById(R.id.editPassword)).getText()
										.toString().trim(), new retrofit.Callback<BasePojo>() {
									
									@Override
									public void success(BasePojo pojo, Response response) {
										Toast.makeText(ctx,
												pojo.getMessage(),
												Toast.LENGTH_LONG).show();
										dialogLogout.dismiss();
										progressDialog.dismiss();
									}
									
									@Override
									public void failure(RetrofitError error) {
										// A network or HTTP failure also closes the form, so the
										// user must reopen it to retry.
										Toast.makeText(ctx,
												error.getMessage(),
												Toast.LENGTH_LONG).show();
										dialogLogout.dismiss();
										progressDialog.dismiss();
									}
								});
					} else {
						Toast.makeText(ctx,
								"Please insert email before click on OK",
								Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(ctx,
							"Please insert valid email",
							Toast.LENGTH_LONG).show();
				}
				
			}
		});
		btnLogOutCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLogout.dismiss();
			}
		});
		dialogLogout.show();
	}

	/**
	 * Shows a fixed no-internet notice. SETTING opens the system settings screen through the
	 * caller with request code 0, so any result goes to the caller's onActivityResult; CANCEL and
	 * the header cross just close it.
	 */
	public void NoInternetConnection(final Activity ctx) {
		final Dialog dialogLogout = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialogLogout.setContentView(R.layout.custom_alert_dialog);
		TextView txtText = dialogLogout
				.findViewById(R.id.text_exit);
		TextView dialog_header = dialogLogout
				.findViewById(R.id.dialog_header);

		dialog_header.setVisibility(View.VISIBLE);
		txtText.setText("We can not detect any internet connectivity.Please check your internet connection and try again");
		dialog_header.setText("No Internet Connection");

		Button btnLogOut = dialogLogout
				.findViewById(R.id.btn_yes_exit);
		btnLogOut.setText("SETTING");

		Button btnLogOutCancel = dialogLogout
				.findViewById(R.id.btn_no_exit);
		btnLogOutCancel.setText("CANCEL");

		ImageView cancelButton = dialogLogout
				.findViewById(R.id.dialog_header_cross);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLogout.dismiss();
			}
		});
		btnLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctx.startActivityForResult(new Intent(
						android.provider.Settings.ACTION_SETTINGS), 0);
				dialogLogout.dismiss();
			}
		});
		btnLogOutCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLogout.dismiss();
			}
		});
		// Returning true for every back key event consumes it, so Back cannot close this notice;
		// only its buttons or the cross do.
		dialogLogout.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialogLogout.show();
	}

	/**
	 * Asks the user to sign in with a title and message from the caller; OK closes the prompt and
	 * starts LoginActivity with the login_fromslider extra, while CANCEL or the cross only close
	 * it.
	 */
	public void LoginIn(final Activity ctx, final String build_tittle,final String build_message) {
		activity = ctx;
		final Dialog dialogLogout = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialogLogout.setContentView(R.layout.custom_alert_dialog);
		TextView txtText = dialogLogout
				.findViewById(R.id.text_exit);
		TextView dialog_header = dialogLogout
				.findViewById(R.id.dialog_header);

		dialog_header.setVisibility(View.VISIBLE);
		txtText.setText(build_message);
		dialog_header.setText(build_tittle);

		Button btnLogOut = dialogLogout
				.findViewById(R.id.btn_yes_exit);
		btnLogOut.setText("OK");

		Button btnLogOutCancel = dialogLogout
				.findViewById(R.id.btn_no_exit);
		btnLogOutCancel.setText("CANCEL");

		ImageView cancelButton = dialogLogout
				.findViewById(R.id.dialog_header_cross);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLogout.dismiss();
			}
		});
		btnLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The prompt is dismissed before the login screen starts, so it is already gone
				// when the caller's screen comes back.
				dialogLogout.dismiss();
				Intent intent = new Intent(ctx, LoginActivity.class);
				intent.putExtra("login_fromslider", "from_Drawer_side");
				ctx.startActivity(intent);
			}
		});
		btnLogOutCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLogout.dismiss();
			}
		});
		dialogLogout.show();
	}
	/**
	 * Same prompt as LoginIn, but OK also adds the please_go_back extra, and declining through
	 * CANCEL or the cross sets the setrating and setfavorite preferences to empty strings before
	 * closing. OK leaves those two keys as they were stored.
	 */
	public void LoginInAndGoBack(final Activity ctx, final String build_tittle,final String build_message) {
		activity = ctx;
		final Dialog dialogLogout = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialogLogout.setContentView(R.layout.custom_alert_dialog);
		TextView txtText = dialogLogout
				.findViewById(R.id.text_exit);
		TextView dialog_header = dialogLogout
				.findViewById(R.id.dialog_header);

		dialog_header.setVisibility(View.VISIBLE);
		txtText.setText(build_message);
		dialog_header.setText(build_tittle);

		Button btnLogOut = dialogLogout
				.findViewById(R.id.btn_yes_exit);
		btnLogOut.setText("OK");

		Button btnLogOutCancel = dialogLogout
				.findViewById(R.id.btn_no_exit);
		btnLogOutCancel.setText("CANCEL");

		ImageView cancelButton = dialogLogout
				.findViewById(R.id.dialog_header_cross);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both decline paths, this cross and the CANCEL button below, run the same reset.
				preference = Preferences.getInstance(ctx);
				preference.setString("setrating", "");
				preference.setString("setfavorite", "");
				dialogLogout.dismiss();
			}
		});
		btnLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogLogout.dismiss();
				Intent intent = new Intent(ctx, LoginActivity.class);
				intent.putExtra("login_fromslider", "from_Drawer_side");
				intent.putExtra("please_go_back", "please_go_back");
				ctx.startActivity(intent);
			}
		});
		btnLogOutCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				preference = Preferences.getInstance(ctx);
				preference.setString("setrating", "");
				preference.setString("setfavorite", "");
				dialogLogout.dismiss();
			}
		});
		dialogLogout.show();
	}

	/**
	 * Shows a message titled by the caller with a single OK button on custom_error_layout; OK and
	 * the header cross both just close it. The parameter shadows the field, hence the explicit
	 * this.activity.
	 */
	public void Error(final Activity activity, String build_tittle, String build_message) {
		this.activity = activity;
		final Dialog dialogLogout = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialogLogout.setContentView(R.layout.custom_error_layout);
		TextView txtText = dialogLogout
				.findViewById(R.id.text_exit);
		TextView dialog_header = dialogLogout
				.findViewById(R.id.dialog_header);

		dialog_header.setVisibility(View.VISIBLE);
		txtText.setText(build_message);
		dialog_header.setText(build_tittle);

		Button btnLogOut = dialogLogout
				.findViewById(R.id.btn_yes_exit);
		btnLogOut.setText("OK");

		ImageView cancelButton = dialogLogout
				.findViewById(R.id.dialog_header_cross);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLogout.dismiss();
			}
		});
		btnLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLogout.dismiss();
			}
		});
		dialogLogout.show();
		}

	private boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email)
				&& Patterns.EMAIL_ADDRESS.matcher(email)
						.matches();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	  /**
	   * Uses the same layout as Error, but the single button reads CLOSE and is the only view
	   * given a click listener here; tapping it closes the popup.
	   */
	  public void MurgabanaoInfoPopup(final Activity activity, String build_tittle,String build_message) {
			this.activity = activity;
			final Dialog dialogLogout = new Dialog(activity,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialogLogout.setContentView(R.layout.custom_error_layout);
			TextView txtText = dialogLogout
					.findViewById(R.id.text_exit);
			TextView dialog_header = dialogLogout
					.findViewById(R.id.dialog_header);

			dialog_header.setVisibility(View.VISIBLE);
			txtText.setText(build_message);
			dialog_header.setText(build_tittle);

			Button btnLogOut = dialogLogout
					.findViewById(R.id.btn_yes_exit);
			btnLogOut.setText("CLOSE");

			btnLogOut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogLogout.dismiss();
				}
			});
			dialogLogout.show();
			}
}
