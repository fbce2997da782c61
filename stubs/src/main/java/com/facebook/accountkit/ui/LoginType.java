/*
 * Stand-in for AccountKit's LoginType (the SDK is served, but its sign-in service can't be reached
 * here).
 */
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE,
    EMAIL
}
