package com.privito.sdk.insights;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * The one preferences file the insights stores share.
 */
class PreferencesAccess {

    @NonNull
    static SharedPreferences getPreferences(@NonNull Context context) {
        return context.getSharedPreferences("com_privito_insights", Context.MODE_PRIVATE);
    }
}
