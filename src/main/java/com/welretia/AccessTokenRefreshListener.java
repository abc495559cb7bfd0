/*
 * Reports a refreshed OAuth2 access token or a failed refresh.
 */
package com.welretia;

interface AccessTokenRefreshListener {
    void onRefreshed(OAuth2AccessToken accessToken);

    void onError();
}
