/*
 * Creates a new RsaEncryptor for each key string and passes on its IOException when the key is
 * bad.
 */
package com.privito.sdk.insights;

import android.support.annotation.NonNull;

import java.io.IOException;

class RsaEncryptorFactory implements EncryptorFactory {
    @Override
    @NonNull
    public Encryptor createEncryptor(@NonNull String key) throws IOException {
        return new RsaEncryptor(key);
    }
}
