package com.welretia;

import android.content.Context;

import org.json.JSONObject;

final class FacebookLogin extends OAuth2 {
    private final String clientId;

    private static final String FACEBOOK_GRAPH_HOSTNAME = "https://graph.facebook.com/v2.8";
    private static final String FACEBOOK_GRAPH_HOSTNAME_PROXY = "https://api.app-domain.example/api/facebook/";
    private static final String GET_ACCESS_TOKEN_QUERY = FACEBOOK_GRAPH_HOSTNAME_PROXY + "/oauth/access_token";

    private static final String FACEBOOK_OAUTH2_DIALOG = FACEBOOK_GRAPH_HOSTNAME + "/oauth/authorize";

    private final String redirectUri;

    private final String fields;
    private final String scope;

    FacebookLogin(Context context, LoginManager.OnAuthenticationResult listener) {
        super(context, listener);
        this.fields = "id,name,email,picture,gender,devices,birthday,hometown,locale,timezone";
        this.redirectUri = context.getString(R.string.facebook_redirect_uri);
        this.clientId = context.getString(R.string.facebook_app_id);
        this.scope = "email,public_profile,user_friends,user_birthday,user_hometown";
    }

    @Override
    AccountType getType() {
        return AccountType.Facebook;
    }

    @Override
    protected int getAccessTokenMethod() {
        return ACCESS_TOKEN_METHOD_GET;
    }

    @Override
    protected String getCredentialDialogUrl() {
        return FACEBOOK_OAUTH2_DIALOG;
    }

    @Override
    protected RequestParams getCredentialDialogUrlParameters() {
        RequestParams params = new RequestParams();
        params.add("client_id", this.clientId);
        params.add("redirect_uri", this.redirectUri);
        params.add("scope", this.scope);
        return params;
    }

    @Override
    protected RequestParams getGetAccessTokenParameters(String code) {
        RequestParams params = new RequestParams();
        params.add("client_id", this.clientId);
        params.add("redirect_uri", this.redirectUri);
        params.add("code", code);

        return params;
    }

    @Override
    protected String getGetAccessTokenUrl() {
        return GET_ACCESS_TOKEN_QUERY;
    }

    @Override
    protected String getProfileUrl() {
        return FACEBOOK_GRAPH_HOSTNAME + "/me";
    }

    @Override
    protected RequestParams getProfileParameters(String accessToken) {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        params.add("fields", this.fields);
        return params;
    }

    @Override
    protected void refreshAccessToken(OAuth2AccessToken oauthToken, AccessTokenRefreshListener listener) {
        oauthToken.resetExpiration();
        superSaveAccessToken(oauthToken, null);
        listener.onRefreshed(oauthToken);
    }

    @Override
    void saveAccessToken(AccessToken token, OnAccessTokenSaved listener) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

            @Override
            void onError(HttpStatus status, JSONObject json) {
                listener.onError(status);
            }

            @Override
            public void onSuccess(HttpStatus status, JSONObject json) {
                OAuth2AccessToken accessToken = new OAuth2AccessToken(json);
                superSaveAccessToken(accessToken, listener);
            }

            @Override
            void onCanceled() {

            }
        };

        OAuth2AccessToken oauthToken = (OAuth2AccessToken) token;
        HttpClient client = new HttpClient();
        this.progressHandler.setOnCancelListener(client);

        RequestParams params = new RequestParams();
        Context context = this.getContext();

        String title = context.getString(R.string.access_token_title);
        String message = context.getString(R.string.refreshing_access_token_message);
        this.progressHandler.setMessage(title, message);

        params.add("fb_exchange_token", oauthToken.getTokenString());
        params.add("grant_type", "fb_exchange_token");
        params.add("client_id", this.clientId);
        client.get(getGetAccessTokenUrl(), params, handler, this.progressHandler);
    }

    private void superSaveAccessToken(OAuth2AccessToken oauthToken, OnAccessTokenSaved saved) {
        super.saveAccessToken(oauthToken, saved);
    }
}
