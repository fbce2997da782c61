/*
 * getDefault runs the PBKDF2 derivation once, with HMAC-SHA1, 1000 iterations and 128 output bits,
 * and the instance keeps the resulting key together with the given IV. encryptOrNull and
 * decryptOrNull each build a new Cipher from that key and IV, so text encrypted by one instance
 * decrypts with any other instance made from the same password, salt and IV. getDefault also
 * catches its own exceptions instead of throwing them.
 */
package com.telvovan.ui.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a key derived from a password and salt (PBKDF2), text in and Base64 text out.
 * The OrNull methods return null when the input can't be encrypted or decrypted.
 */
public class Encryption {

    private static final int ITERATIONS = 1000;
    /**
     * 128 bits gives a 16-byte AES key.
     */
    private static final int KEY_BITS = 128;

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    private Encryption(SecretKeySpec key, byte[] iv) {
        this.key = key;
        this.iv = new IvParameterSpec(iv);
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_BITS);
            byte[] derived = factory.generateSecret(spec).getEncoded();
            return new Encryption(new SecretKeySpec(derived, "AES"), iv);
        } catch (Exception e) {
            // When derivation fails, the instance holds no key, so every later encrypt or decrypt
            // call fails inside its try block and returns null.
            return new Encryption(null, iv);
        }
    }

    public String encryptOrNull(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // PKCS5 padding rounds the input up to whole 16-byte blocks. For example, a 5-byte
            // input becomes 16 bytes, which NO_WRAP Base64 writes as 24 characters with no line
            // break.
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptOrNull(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // Null input, text that is not Base64, or padding that does not check out all throw
            // here and give null.
            byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
