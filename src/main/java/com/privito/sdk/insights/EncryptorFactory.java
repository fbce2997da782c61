package com.privito.sdk.insights;

import android.support.annotation.NonNull;

import java.io.IOException;

/**
 * Builds an Encryptor for a key; an unusable key fails with IOException.
 */
interface EncryptorFactory {
    @NonNull
    Encryptor createEncryptor(@NonNull String key) throws IOException;
}
