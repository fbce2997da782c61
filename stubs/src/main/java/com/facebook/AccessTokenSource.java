/*
 * Stand-in for the Facebook SDK's AccessTokenSource (the SDK is served, but its sign-in service can't be
 * reached here).
 */
package com.facebook;

public enum AccessTokenSource {
    TEST_USER
}
