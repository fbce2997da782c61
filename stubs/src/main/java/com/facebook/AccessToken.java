/*
 * Stand-in for the Facebook SDK's AccessToken (the SDK is served, but its sign-in service can't be
 * reached here): the token and the user it was granted for.
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, AccessTokenSource accessTokenSource, Date expirationTime,
                       Date lastRefreshTime, Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
