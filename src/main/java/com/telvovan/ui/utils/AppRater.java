/*
 * Decides on each launch whether to show a rate-this-app dialog, keeping its state in the private
 * "apprater" preferences. app_launched bumps a launch counter and records the first launch time,
 * and once both thresholds are met it passes its still-uncommitted editor to showRateDialog. The
 * dialog's Rate and No handlers write the stop flag through that same editor after the user taps.
 * app_launched commits after showRateDialog returns, so the new count is saved whether or not the
 * dialog appears.
 */
package com.telvovan.ui.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovan.ui.R;

/**
 * Counts launches in the "apprater" file. The rating dialog appears once both thresholds are met.
 * After "Rate" or "No" sets "dontshowagain", it never appears again.
 */
public class AppRater {
    private final static String APP_TITLE = "Mirchi Murga";// App Name
    private final static String APP_PNAME = "com.telvovan.ui";// Package Name


    /**
     * Converted below with int arithmetic: 3 * 86400000 = 259,200,000 ms, which still fits in an
     * int.
     */
    private final static int DAYS_UNTIL_PROMPT = 3;// Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 3;// Min number of launches

    /**
     * Meant to run once per launch; the early return means nothing is counted after the user has
     * opted out.
     */
    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no time has been stored yet, so the first counted launch becomes the start of
        // the waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // With a first launch at time T, the dialog shows on any launch numbered 3 or later
            // that happens at or after T + 259,200,000 ms. Nothing resets either value, so it
            // keeps showing on every later launch until the stop flag is set.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 86400000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Runs after showRateDialog returns, and the dialog does not block, so this saves the
        // counter and first-launch time before the user answers.
        editor.commit();
    }

    /**
     * editor may be null, and each handler checks for that. Any exception thrown while building or
     * showing the dialog is printed and swallowed, so the caller carries on.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        try {
            final Dialog rateDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
            rateDialog.setContentView(R.layout.app_rating_layout);
            String rate_text = mContext.getString(R.string.App_Rate_text);
            String rate_title = mContext.getString(R.string.App_Rate_tittle);
            TextView txt_text = rateDialog.findViewById(R.id.text_exit);
            TextView txt_tittle = rateDialog.findViewById(R.id.dialog_header);
            Button btn_rate = rateDialog.findViewById(R.id.btn_rate);
            Button btn_remind = rateDialog.findViewById(R.id.btn_remind_later);
            Button btn_no = rateDialog.findViewById(R.id.btn_no);
            txt_tittle.setVisibility(View.VISIBLE);
            txt_text.setText(rate_text);
            txt_tittle.setText(rate_title);
            ImageView dialog_header_cross = rateDialog.findViewById(R.id.dialog_header_cross);
            // The close icon only dismisses the dialog, exactly like "remind later", so the prompt
            // can return on the next qualifying launch.
            dialog_header_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                }
            });
            btn_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store page for this package. If no activity can handle the market
                    // URI, the exception is caught and the stop flag is never written, so the
                    // prompt can return.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + APP_PNAME));
                    try {
                        mContext.startActivity(intent);
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    rateDialog.dismiss();
                }
            });
            // No preference change here, so any later launch that still meets both thresholds
            // shows the dialog again.
            btn_remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the same stop flag as a successful Rate, which makes app_launched
                    // return early from then on.
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    rateDialog.dismiss();
                }
            });
            rateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
