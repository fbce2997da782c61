/*
 * Encrypts strings with an RSA public key and returns the result as Base64 text. The constructor
 * decodes a Base64 X.509 public key and sets up one cipher in encrypt mode, which every encrypt
 * call then reuses. Key, codec and provider failures are all turned into IOException. Calls on one
 * instance must not overlap, because a javax.crypto.Cipher keeps state between calls.
 */
package com.privito.sdk.insights;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class RsaEncryptor implements Encryptor {
    @NonNull
    private final Cipher cipher;

    @SuppressLint({"GetInstance", "TrulyRandom"})
    RsaEncryptor(@NonNull String key) throws IOException {
        try {
            final byte[] bytes = com.privito.sdk.utils.Base64Utils.decode(key);
            final X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            final PublicKey publicKey = keyFactory.generatePublic(spec);
            this.cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // PKCS#1 v1.5 padding is randomized, so encrypting the same message twice gives
            // different output.
            this.cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        } catch (InvalidKeyException
                | InvalidKeySpecException
                | NoSuchPaddingException
                | NoSuchAlgorithmException
                | com.privito.sdk.utils.CodecException e) {
            throw new IOException(e);
        }
    }

    @Override
    @NonNull
    public String encrypt(@NonNull String message) throws IOException {
        try {
            final byte[] encrypted = encryptToBytes(message);
            final String encoded = com.privito.sdk.utils.Base64Utils.encode(encrypted);
            // Removes any platform line separators from the encoded text so the result is a single
            // line.
            return encoded.replace(System.getProperty("line.separator"), "");
        } catch (IllegalBlockSizeException
                | BadPaddingException
                | com.privito.sdk.utils.CodecException e) {
            throw new IOException(e);
        }
    }

    // Input longer than one RSA block is encrypted in 245-byte chunks
    @NonNull
    private byte[] encryptToBytes(@NonNull String message) throws IOException, BadPaddingException, IllegalBlockSizeException {
        // Uses the platform default charset, so the byte count and therefore the chunk count
        // depend on that charset.
        final byte[] input = message.getBytes(Charset.defaultCharset());
        if (input.length > 245) {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            int offset = 0;
            while (offset < input.length) {
                // The last chunk takes only the remainder: 500 bytes give chunks of 245, 245 and
                // 10.
                final int chunkSize = Math.min(245, input.length - offset);
                final byte[] block = cipher.doFinal(input, offset, chunkSize);
                // Each doFinal produces one ciphertext block as long as the key modulus, and the
                // blocks are joined in order, so 500 bytes give three blocks.
                output.write(block);
                // Steps by the full chunk size; after the short last chunk the offset passes the
                // input length and the loop ends.
                offset += 245;
            }
            return output.toByteArray();
        } else {
            return cipher.doFinal(input);
        }
    }

}
