package com.welretia;

import android.content.Context;

import org.json.JSONObject;

final class GoogleLogin extends OAuth2 {
    private final String clientId;
    private static final String GET_PROFILE_URL = "https://www.googleapis.com/oauth2/v1/userinfo";

    private static final String OAUTH_HOST = "https://api.app-domain.example";
    private static final String OAUTH_DIALOG_URL = "https://accounts.google.com/o/oauth2/v2/auth";
    private static final String ACCESS_TOKEN_URL = OAUTH_HOST + "/api/google/oauth2/v4/token";

    private final String redirectUri;

    GoogleLogin(Context context, LoginManager.OnAuthenticationResult listener) {
        super(context, listener);
        this.clientId = context.getString(R.string.google_client_id);

        this.redirectUri = context.getString(R.string.google_redirect_uri);
    }

    @Override
    AccountType getType() {
        return AccountType.Google;
    }

    @Override
    protected int getAccessTokenMethod() {
        return ACCESS_TOKEN_METHOD_POST;
    }

    @Override
    protected String getCredentialDialogUrl() {
        return OAUTH_DIALOG_URL;
    }

    @Override
    protected RequestParams getCredentialDialogUrlParameters() {
        RequestParams params = new RequestParams();
        Util.log("%s", this.redirectUri);
        params.add("client_id", this.clientId);
        params.add("redirect_uri", this.redirectUri);
        params.add("response_type", "code");
        params.add("scope", "profile email");
        params.add("access_type", "offline");
        params.add("prompt", "consent");
        return params;
    }

    @Override
    protected RequestParams getGetAccessTokenParameters(String code) {
        RequestParams params = new RequestParams();
        params.add("client_id", this.clientId);
        params.add("redirect_uri", this.redirectUri);
        params.add("grant_type", "authorization_code");
        params.add("code", code);

        return params;
    }

    @Override
    protected String getGetAccessTokenUrl() {
        return ACCESS_TOKEN_URL;
    }

    @Override
    protected String getProfileUrl() {
        return GET_PROFILE_URL;
    }

    @Override
    protected RequestParams getProfileParameters(String accessToken) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        return params;
    }

    @Override
    protected void refreshAccessToken(final OAuth2AccessToken accessToken, final AccessTokenRefreshListener accessTokenRefreshListener) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            void onError(HttpStatus status, JSONObject json) {
                accessTokenRefreshListener.onError();
            }

            @Override
            public void onSuccess(HttpStatus status, JSONObject json) {
                accessToken.setAccessTokenString(json.optString("access_token"));
                accessToken.setExpiresIn(json.optLong("expires_in"));
                accessTokenRefreshListener.onRefreshed(accessToken);
                GoogleLogin.this.saveAccessToken(accessToken, null);
            }

            @Override
            void onCanceled() {

            }
        };

        RequestParams params = new RequestParams();
        HttpClient client = new HttpClient();
        this.progressHandler.setOnCancelListener(client);

        Context context = this.getContext();

        String title = context.getString(R.string.access_token_title);
        String message = context.getString(R.string.refreshing_access_token_message);
        this.progressHandler.setMessage(title, message);

        params.add("refresh_token", accessToken.getRefreshToken());
        params.add("client_id", this.clientId);
        params.add("grant_type", "refresh_token");
        client.post(getGetAccessTokenUrl(), params, handler, this.progressHandler);
    }
}
