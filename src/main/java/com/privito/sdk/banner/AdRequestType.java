/*
 * Request kinds a mediation command can carry. fromName matches a name to a constant ignoring case
 * and returns null for null or unknown names.
 */
package com.privito.sdk.banner;

import android.support.annotation.Nullable;

public enum AdRequestType {
    GET_CLIENT_AD,
    GET_SERVER_AD,
    SHOW_AD,
    UNKNOWN;

    @Nullable
    public static AdRequestType fromName(@Nullable String name) {
        for (AdRequestType type : AdRequestType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
