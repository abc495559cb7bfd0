/*
 * Holds the OAuth token and token secret parsed from a form-encoded body such as
 * oauth_token=a&oauth_token_secret=b. A dummy scheme and host let Uri parse the body as a query,
 * and a missing key yields null.
 */
package com.welretia;

import android.net.Uri;

final class TwitterAccessToken extends AccessToken {
    private final String oauthToken;
    private final String oauthTokenSecret;

    TwitterAccessToken(String query) {
        Uri data = Uri.parse("fake://fake?" + query);

        oauthToken = data.getQueryParameter(TwitterLogin.OAUTH_TOKEN);
        oauthTokenSecret = data.getQueryParameter(TwitterLogin.OAUTH_TOKEN_SECRET);
    }

    String getOauthToken() {
        return oauthToken;
    }

    String getOauthTokenSecret() {
        return oauthTokenSecret;
    }
}
