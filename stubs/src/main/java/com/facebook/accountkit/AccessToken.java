/*
 * Stand-in for AccountKit's AccessToken (the SDK is served, but its sign-in service can't be
 * reached here).
 */
package com.facebook.accountkit;

import java.util.Date;

public final class AccessToken {

    private final String token;
    private final String accountId;

    public AccessToken(String token, String accountId, String applicationId, long tokenRefreshIntervalSeconds,
                       Date lastRefresh) {
        this.token = token;
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }
}
