/*
 * Keeps a country or language code only if it is exactly two ASCII letters, so "US" is kept while
 * "USA", "" and null all become null.
 */
package com.privito.sdk.device;

import android.support.annotation.Nullable;

import java.util.regex.Pattern;

public class LocaleInfo {

    private static final Pattern CODE_PATTERN = Pattern.compile("[A-Za-z]{2}");

    @Nullable
    public final String country;
    @Nullable
    public final String language;

    LocaleInfo(@Nullable String country, @Nullable String language) {
        this.country = isValidCode(country) ? country : null;
        this.language = isValidCode(language) ? language : null;
    }

    static boolean isValidCode(@Nullable CharSequence value) {
        return value != null && CODE_PATTERN.matcher(value).matches();
    }

}
