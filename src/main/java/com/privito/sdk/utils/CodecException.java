/*
 * Checked exception for Base64 failures that keeps the underlying runtime cause.
 */
package com.privito.sdk.utils;

public class CodecException extends Exception {

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
