/*
 * Checked exception for a network name with no registered config, and declared by every adapter
 * build method; its constructors mirror Exception's.
 */
package com.privito.sdk.mediation;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
