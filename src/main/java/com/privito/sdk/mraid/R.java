package com.privito.sdk.mraid;

public final class R {
    //Stop instantiation
    private R() {
    }
}
