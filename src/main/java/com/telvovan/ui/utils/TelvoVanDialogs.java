/*
 * Each helper creates, shows and returns an indeterminate progress dialog with a fixed message;
 * the caller holds the returned dialog and must dismiss it.
 */
package com.telvovan.ui.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class TelvoVanDialogs {

    public static ProgressDialog showLoading(Activity context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage("Loading...");
        dialog.show();
        return dialog;
    }

    /**
     * Same as showLoading except for the message text.
     */
    public static ProgressDialog adShowLoading(Activity activity) {

        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setMessage("Ads Loading...");
        dialog.show();
        return dialog;
    }
}
