/*
 * Holds the visitor identity: an id, the kind of id and the app's package name. save writes the
 * three values under keyName plus ".value", ".type" and ".packageName". VisitorBuilder's
 * SharedPreferences constructor reads the same keys back, so both sides must use one keyName.
 * build returns null unless all three values are present.
 */
package com.privito.sdk.insights;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

class Visitor {
    @NonNull
    final String visitorId;
    @NonNull
    final IdType idType;
    @NonNull
    final String packageName;

    @VisibleForTesting
    Visitor(@NonNull final String visitorId,
            @NonNull final IdType idType,
            @NonNull final String packageName) {
        this.visitorId = visitorId;
        this.idType = idType;
        this.packageName = packageName;
    }

    void save(@NonNull final  SharedPreferences.Editor editor,
              @NonNull final String keyName) {
        // Only puts values on the editor; the caller must apply or commit it.
        editor.putString(keyName + ".value", visitorId);
        // The enum name is stored so that fromName can map it back.
        editor.putString(keyName + ".type", idType.name());
        editor.putString(keyName + ".packageName", packageName);
    }

    enum IdType {
        GAID, ANDROID_ID, INTERNAL_ID;

        @Nullable
        static IdType fromName(@Nullable final String name) {
            for (IdType idType : IdType.values()) {
                // The match ignores case, so a stored "gaid" maps to GAID. A null or unknown name
                // matches nothing and returns null.
                if (idType.name().equalsIgnoreCase(name)) {
                    return idType;
                }
            }
            return null;
        }
    }

    static class VisitorBuilder {
        @Nullable
        private String visitorId;
        @Nullable
        private IdType idType;
        @Nullable
        private String packageName;

        VisitorBuilder() {
        }

        VisitorBuilder(@NonNull final SharedPreferences sharedPreferences,
                       @NonNull final String keyName) {
            visitorId = sharedPreferences.getString(keyName + ".value", null);
            idType = IdType.fromName(
                    sharedPreferences.getString(keyName + ".type", null)
            );
            packageName = sharedPreferences.getString(keyName + ".packageName", null);
        }

        @NonNull
        VisitorBuilder setVisitorId(@Nullable final String visitorId) {
            this.visitorId = visitorId;
            return this;
        }

        @NonNull
        VisitorBuilder setIdType(@Nullable final IdType idType) {
            this.idType = idType;
            return this;
        }

        @NonNull
        VisitorBuilder setPackageName(@Nullable final String packageName) {
            this.packageName = packageName;
            return this;
        }

        @Nullable
        public Visitor build() {
            // Any missing value, including a stored type that fromName did not recognise, makes
            // the whole result null rather than partial, so loading treats it as no visitor.
            if (visitorId == null) {
                return null;
            }
            if (idType == null) {
                return null;
            }
            if (packageName == null) {
                return null;
            }
            return new Visitor(visitorId, idType, packageName);
        }
    }
}
