/* Stand-in for AccountKit's AccessToken (sign-in services are not rebuilt here). */
package com.facebook.accountkit;

public final class AccessToken {

    private final String token;
    private final String accountId;

    AccessToken(String token, String accountId) {
        this.token = token;
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }
}
