package com.privito.sdk.network;

import java.io.IOException;

/**
 * Thrown when the handshake is missing or expired, or when do-not-disturb is active.
 */
public class HandshakeException extends IOException {

    /**
     * Extends IOException, so it passes through the IOException signatures of the request methods.
     */
    public HandshakeException(String message) {
        super(message);
    }

    public HandshakeException() {
    }
}
