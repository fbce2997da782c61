/*
 * Stand-in for AccountKit's PhoneNumber (the SDK is served, but its sign-in service can't be
 * reached here).
 */
package com.facebook.accountkit;

public final class PhoneNumber {

    private final String countryCode;
    private final String phoneNumber;

    public PhoneNumber(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        return "+" + countryCode + phoneNumber;
    }
}
