/*
 * Lists the enabled subtypes of one input method as JSON objects with "method" and "language"
 * keys, using a reader chosen once by API level. API 24 and later prefer the subtype's language
 * tag, API 11 to 23 use the deprecated locale string, and older versions always return an empty
 * list.
 */
package com.privito.sdk.device;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InputMethods {
    @NonNull
    private static InputMethodReader strategy;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            strategy = new Api24InputMethods();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            strategy = new Api11InputMethods();
        } else {
            strategy = new LegacyInputMethods();
        }
    }

    @NonNull
    public static List<JSONObject> listEnabledSubtypes(@NonNull InputMethodInfo imi, @NonNull InputMethodManager imm) {
        return strategy.listSubtypes(imi, imm);
    }

    @NonNull
    private static JSONObject buildSubtypeJson(
            @NonNull String mode,
            @NonNull String language
    ) throws JSONException {
        final JSONObject subtypeJson = new JSONObject();
        subtypeJson.put("method", mode);
        subtypeJson.put("language", language);
        return subtypeJson;
    }

    private interface InputMethodReader {
        @NonNull
        List<JSONObject> listSubtypes(
                @NonNull InputMethodInfo imi,
                @NonNull InputMethodManager imm
        );
    }

    @RequiresApi(Build.VERSION_CODES.HONEYCOMB)
    private static class Api11InputMethods implements InputMethodReader {

        @Override
        @NonNull
        public List<JSONObject> listSubtypes(
                @NonNull InputMethodInfo imi,
                @NonNull InputMethodManager imm
        ) {
            // Passing true also includes implicitly enabled subtypes; a null list gives an empty
            // result.
            final List<InputMethodSubtype> subtypes = imm.getEnabledInputMethodSubtypeList(imi, true);
            if (subtypes == null) {
                return Collections.emptyList();
            }
            final List<JSONObject> jsonList = new ArrayList<>();
            for (InputMethodSubtype subtype : subtypes) {
                final String mode = subtype.getMode();
                final String language = localeOf(subtype);
                // An entry whose JSON can't be built is skipped, and the rest are still returned.
                try {
                    jsonList.add(buildSubtypeJson(mode, language));
                } catch (JSONException ignore) {
                }
            }
            return jsonList;
        }

        @NonNull
        @SuppressWarnings("deprecation")
        public String localeOf(@NonNull InputMethodSubtype subtype) {
            return subtype.getLocale();
        }
    }

    /**
     * Inherits the listing from the API 11 reader and overrides only the language lookup.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private static final class Api24InputMethods extends Api11InputMethods {
        @NonNull
        @Override
        public String localeOf(@NonNull InputMethodSubtype subtype) {
            // A null or empty tag falls back to the locale string, so subtypes that define only a
            // locale still get a language.
            return TextUtils.isEmpty(subtype.getLanguageTag()) ? subtype.getLocale() : subtype.getLanguageTag();
        }
    }

    private static final class LegacyInputMethods implements InputMethodReader {

        @Override
        @NonNull
        public List<JSONObject> listSubtypes(
                @NonNull InputMethodInfo imi,
                @NonNull InputMethodManager imm
        ) {
            return Collections.emptyList();
        }
    }

}
