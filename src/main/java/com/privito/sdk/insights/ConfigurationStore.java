/*
 * Loads and saves the single Configuration kept under the "configuration" prefix in the
 * preferences from getPreferences; save() queues the write with apply(), which returns before the
 * data reaches disk.
 */
package com.privito.sdk.insights;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

class ConfigurationStore extends PreferencesAccess {

    @NonNull
    static Configuration load(@NonNull Context context) {
        // An empty store builds a keyless, DISABLED configuration that is already expired.
        return new Configuration.ConfigurationBuilder(getPreferences(context), "configuration").build();
    }

    static void save(@NonNull Context context, @NonNull Configuration configuration) {
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        configuration.save(editor, "configuration");
        editor.apply();
    }

}
