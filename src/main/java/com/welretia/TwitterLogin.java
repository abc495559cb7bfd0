/*
 * Logs a user in through Twitter's three-legged OAuth 1.0a flow and then fetches the account
 * profile. authenticate reuses a cached access token when one exists. Otherwise it posts for a
 * request token and opens a web view on the authorize page. getAccessToken, given the web view's
 * result, exchanges the verifier for an access token, saves it and loads the profile. Every
 * request carries an Authorization header from getAuthorizationHeader and reports progress,
 * cancellation and errors through the inherited progressHandler. The profile step sets the
 * inherited user and calls check().
 */
package com.welretia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class TwitterLogin extends OAuthLoginManager {
    /**
     * Number of random values per nonce; each becomes two hex digits, so every nonce is 32
     * characters long.
     */
    private static final int    NONCE_SIZE              = 16;
    private static final String OAUTH_CALLBACK          = "oauth_callback";
    private static final String OAUTH_CALLBACK_CONFIRMED= "oauth_callback_confirmed";
    private static final String AUTHORIZATION_HEADER    = "Authorization";
    /**
     * Package-visible because TwitterAccessToken parses its response with the same keys.
     */
    static final String         OAUTH_TOKEN             = "oauth_token";
    static final String         OAUTH_TOKEN_SECRET      = "oauth_token_secret";
    static final String         OAUTH_VERIFIER          = "oauth_verifier";
    private final String        callbackUri;
    private final String        consumerSecret;
    private final String        consumerKey;

    /**
     * The callback URI and consumer credentials come from string resources; the consumer secret is
     * used only as part of the signing key.
     */
    TwitterLogin(Context context, LoginManager.OnAuthenticationResult callback) {
        super(context, callback);
        this.callbackUri = context.getString(R.string.twitter_callback_uri);
        this.consumerSecret = context.getString(R.string.twitter_consumer_secret);
        this.consumerKey = context.getString(R.string.twitter_consumer_key);
    }

    @Override
    AccountType getType() {
        return AccountType.Twitter;
    }

    @Override
    protected void authenticate() {
        // Handles the request-token response; every failure path ends in the generic
        // unexpected-error message.
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(HttpStatus status, String responseString) {
                // Only 200 continues the flow; any other status is logged and shown as an error.
                if (status == HttpStatus.OK)
                    oauth1Authenticate(new RequestToken(responseString));
                else {
                    Util.log("error: %s", status);
                    progressHandler.onError(new ErrorMessage(R.string.unexpected_error_title, R.string.unexpected_error_message));
                }
            }
            @Override
            public void onError(HttpStatus status, String error) {
                progressHandler.onError(new ErrorMessage(R.string.unexpected_error_title, R.string.unexpected_error_message));
            }

            @Override
            void onCanceled() {
            }
        };
        // With a cached token the whole web flow is skipped and the profile is loaded directly.
        TwitterAccessToken         token   =  getCachedAccessToken();

        if (token == null)
            getRequestToken(handler);
        else
            loadProfile(token);
    }


    /**
     * The cast throws ClassCastException if the stored token is of another type; getAccessToken
     * saves TwitterAccessToken instances.
     */
    private TwitterAccessToken getCachedAccessToken() {
        return (TwitterAccessToken) loadAccessToken();
    }



    private void oauth1Authenticate(RequestToken token) {
        // https://api.twitter.com/oauth/authenticate?oauth_token=<oauth_token>
        if (!token.isCallbackConfirmed()) {
            // A response without oauth_callback_confirmed=true means the callback URL was not
            // accepted, so the flow stops here.
            progressHandler.onError(new ErrorMessage(R.string.unexpected_error_title, R.string.unexpected_error_message));
            return;
        }

        String url = oauthUrl("/authenticate?oauth_token=" + token.getOauthToken());

        Intent intent = new Intent(getContext(), WebViewActivity.class);

        intent.putExtra(Util.URL, url);

        // getAccessToken expects the oauth_verifier and oauth_token extras from the result.
        Util.startActivityForResult(getContext(), intent, Util.LOGIN_ACTIVITY);

        // The progress display closes because the user now works in the web view; the flow resumes
        // when getAccessToken receives its result.
        progressHandler.close();
    }

    /**
     * Second leg: takes the web view's result extras and posts the verifier to the access-token
     * endpoint. On a 200 response it parses the form-encoded body, saves the token and then loads
     * the profile. No token secret is passed to the signer for this request.
     */
    @Override
    protected void getAccessToken(@NonNull Intent data) {
        String                oauthVerifier = data.getStringExtra(OAUTH_VERIFIER);
        String                oauthToken    = data.getStringExtra(OAUTH_TOKEN);
        String                url           = oauthUrl("/access_token");
        RequestParams         params        = new RequestParams();
        HashMap<String,String> header       = new HashMap<>();
        TextHttpResponseHandler   callback      = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(HttpStatus status, String responseBody) {
                // As for the request token, only 200 carries a token.
                if (status != HttpStatus.OK) {
                    // Non-200 statuses go down the same error path as transport failures.
                    onError(status, responseBody);
                    return;
                }
                TwitterAccessToken token = new TwitterAccessToken(responseBody);
                saveAccessToken(token, new OnAccessTokenSaved() {
                    @Override
                    public void onSaved(AccessToken t) {
                        loadProfile((TwitterAccessToken)t);
                    }

                    @Override
                    public void onError(HttpStatus status) {
                        progressHandler.onError(new ErrorMessage(R.string.unexpected_error_title, R.string.unexpected_error_message));
                    }
                });
            }

            @Override
            public void onError(HttpStatus status, String error) {
                progressHandler.onError(new ErrorMessage(R.string.unexpected_error_title, R.string.unexpected_error_message));
            }
            @Override
            void onCanceled() {
            }
        };
        HttpClient          client        = new HttpClient();
        String              authorization;
        Context             context;


        // The verifier travels in the form body and is signed, while oauth_token goes only into the
        // signed Authorization header.
        addRequestParameter(OAUTH_VERIFIER, oauthVerifier, params, header);
        header.put(OAUTH_TOKEN, oauthToken);
        authorization = getAuthorizationHeader("POST", url, header, null);
        client.addHeader(AUTHORIZATION_HEADER, authorization);
        // Cancelling the progress display cancels this client's request.
        progressHandler.setOnCancelListener(client);
        context = getContext();
        progressHandler.setMessage(context.getString(R.string.access_token_title), context.getString(R.string.getting_access_token_message));
        client.post(url, params, callback, progressHandler);
    }

    /**
     * First leg: a POST with no body whose signed header carries oauth_callback. The response goes
     * to the handler built in authenticate.
     */
    private void getRequestToken(TextHttpResponseHandler callback) {
        HttpClient          client        = new HttpClient();
        String              url           = oauthUrl("/request_token");
        HashMap<String,String> headerFields  = new HashMap<>();
        Context                context;

        headerFields.put(OAUTH_CALLBACK, callbackUri);
        client.addHeader(AUTHORIZATION_HEADER, getAuthorizationHeader("POST", url, headerFields, null));
        context = getContext();
        progressHandler.setOnCancelListener(client);
        progressHandler.setMessage(context.getString(R.string.twitter_request_token_title), context.getString(R.string.twitter_request_token_message));
        client.post(url, null, callback, progressHandler);
    }

    /**
     * Appends the service path, such as /request_token, to the OAuth base URL.
     */
    private String oauthUrl(String service) {
        return Util.format("https://api.twitter.com/oauth%s", service);
    }

    /**
     * Builds an OAuth 1.0 Authorization header value. The five fixed oauth_* fields and every
     * given parameter are signed with the consumer secret and the optional token secret.
     * oauth_signature is then added, and the list is sorted and joined after an "OAuth " prefix.
     * Because the signature is computed before it joins the list, it never covers itself. For
     * getRequestToken the list holds six entries before signing and seven after.
     */
    private String getAuthorizationHeader(String method, String url, HashMap<String,String> parameters, String token) {
        OAuth1RequestSigner signer = new OAuth1RequestSigner(consumerSecret, token);
        String                   signature;
        // Whole seconds since the epoch, truncated: 12345678 ms gives "12345".
        long                     seconds   = System.currentTimeMillis() / 1000;
        String                   timestamp = Long.toString(seconds);
        String                   nonce     = createNonce();
        ArrayList<KeyValue> list = new ArrayList<>();

        list.add(new KeyValue("oauth_consumer_key", consumerKey));
        list.add(new KeyValue("oauth_nonce", nonce));
        list.add(new KeyValue("oauth_signature_method", "HMAC-SHA1"));
        list.add(new KeyValue("oauth_timestamp", timestamp));
        list.add(new KeyValue("oauth_version", "1.0"));
        if (parameters!= null)
            for (Map.Entry<String,String> entry : parameters.entrySet())
                list.add(new KeyValue(entry.getKey(), entry.getValue()));
        signature = signer.getSignature(method, url, list);
        list.add(new KeyValue("oauth_signature", signature));
        Collections.sort(list, new KeyValue.Comparator());
        return "OAuth " + KeyValue.join(list);
    }

    /**
     * Each of the 16 rounds formats a random value as two lowercase hex digits; for example, 10
     * becomes "0a".
     */
    private static String createNonce() {
        StringBuilder sb = new StringBuilder();

        for (int i=0; i<NONCE_SIZE; i++)
            sb.append(Util.format("%02x", (int)(0xff * Math.random())));
        return sb.toString();
    }

    /**
     * Puts the pair into both the sent parameters and the signed map, so the signature covers what
     * the request actually carries.
     */
    private void addRequestParameter(String key, String value, RequestParams http, HashMap<String,String> oauth) {
        http.add(key, value);
        oauth.put(key, value);
    }

    /**
     * Third step: a signed GET of verify_credentials using the access token and its secret. The
     * three query flags are both sent and signed. Success sets the inherited user and calls
     * check(); any error shows the generic message.
     */
    private void loadProfile(TwitterAccessToken token) {
        HashMap<String,String> oauth   = new HashMap<>();
        RequestParams          http    = new RequestParams();
        HttpClient             client  = new HttpClient();
        Context                context;
        JsonHttpResponseHandler                callback;
        String                 url;
        String                 authorization;

        callback= new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(HttpStatus status, JSONObject response) {
                user = getUserFromResponse(response);
                check();
            }

            @Override
            public void onError(HttpStatus status, JSONObject response) {
                progressHandler.onError(new ErrorMessage(R.string.unexpected_error_title, R.string.unexpected_error_message));
            }

            @Override
            void onCanceled() {

            }
        };

        progressHandler.setOnCancelListener(client);
        context = getContext();
        progressHandler.setMessage(context.getString(R.string.downloading_user_data_title), context.getString(R.string.downloading_user_data_message));
        url = "https://api.twitter.com/1.1/account/verify_credentials.json";
        addRequestParameter("include_email", "true"    , http, oauth);
        addRequestParameter("include_entities", "false", http, oauth);
        addRequestParameter("skip_status", "true"      , http, oauth);
        oauth.put(OAUTH_TOKEN, token.getOauthToken());
        authorization = getAuthorizationHeader("GET",  url, oauth, token.getOauthTokenSecret());
        client.addHeader(AUTHORIZATION_HEADER, authorization);
        client.get(url, http, callback, progressHandler);
    }

    /**
     * Parsed request-token response. oauth_callback_confirmed defaults to false when absent; the
     * values false or 0 also read as false, and anything else reads as true.
     */
    private static class RequestToken {
        private final boolean callbackConfirmed;
        private final String  oauthToken;
        private final String  oauthTokenSecret;

        RequestToken(String query) {
            Uri data = Uri.parse("fake://fake?" + query);

            callbackConfirmed = data.getBooleanQueryParameter(OAUTH_CALLBACK_CONFIRMED,false);
            oauthToken = data.getQueryParameter(OAUTH_TOKEN);
            oauthTokenSecret = data.getQueryParameter(OAUTH_TOKEN_SECRET);
        }

        private boolean isCallbackConfirmed() {
            return callbackConfirmed;
        }

        private String getOauthToken() {
            return oauthToken;
        }
    }
}
