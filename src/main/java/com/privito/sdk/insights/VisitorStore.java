/*
 * Loads and saves the single visitor under the "visitorId" key prefix, in the shared preferences
 * that PreferencesAccess provides. Loading returns null when any of the three entries is missing.
 */
package com.privito.sdk.insights;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class VisitorStore extends PreferencesAccess {
    @Nullable
    static Visitor loadVisitor(@NonNull final Context context) {
        return new Visitor.VisitorBuilder(getPreferences(context), "visitorId")
                .build();
    }

    static void saveVisitor(@NonNull final Context context,
                            @NonNull final Visitor visitor) {
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        visitor.save(editor, "visitorId");
        // apply writes to disk asynchronously, so the call returns before the values are
        // persisted.
        editor.apply();
    }
}
