package com.privito.sdk.insights;

import android.support.annotation.NonNull;

import java.io.IOException;

/**
 * Turns one message into its encrypted text form.
 */
interface Encryptor {
    @NonNull
    String encrypt(@NonNull String message) throws IOException;
}
