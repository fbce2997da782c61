/*
 * Reads a whole file from the app's assets as UTF-8 text and returns its lines joined together,
 * closing the reader whether reading succeeds or throws.
 */
package com.privito.sdk.mraid;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class AssetsUtils {
    private AssetsUtils() {
    }

    @NonNull
    public static String read(@NonNull Context context,
                              @NonNull String fileName) throws IOException {
        BufferedReader in = null;
        try {
            // Line breaks are dropped because each line is appended with no separator, so an asset
            // holding "a\nb" comes back as "ab".
            final StringBuilder stringBuilder = new StringBuilder("");
            in = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line = in.readLine();

            while (line != null) {
                stringBuilder.append(line);
                line = in.readLine();
            }
            return stringBuilder.toString();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
