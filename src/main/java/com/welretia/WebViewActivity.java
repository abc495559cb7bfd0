/*
 * Shows a web page for login or payment flows and turns what the page reports into an activity
 * result. onCreate reads the URL, a custom-client flag and an optional POST body from the intent,
 * passes the remaining extras to the ExtendedWebView and loads the page. It also feeds the web
 * view's progress to WebActivityProgressView, which makes the web view visible once its animation
 * reaches 100. The host picks a type id that colors the status bar and progress view and is
 * returned with login results. The OAuth and payment callbacks only set the result; finish is
 * called only from onFinished and from the error callback, which returns RESULT_ERROR with a
 * message resource.
 */
package com.welretia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

public final class WebViewActivity extends Activity {
    /**
     * Type id from getUrlType, or -1 for an unknown host. It is set in onCreate and read by the
     * login callbacks.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        final Intent intent = getIntent();
        final String url = intent.getStringExtra(Util.URL);
        final boolean useCustomHttpHandler = intent.getBooleanExtra(Util.USE_CUSTOM_HTTP_HANDLER, false);
        // A present POST_DATA extra switches the load below from GET to POST.
        final String postData = intent.hasExtra(Util.POST_DATA)
                ? intent.getStringExtra(Util.POST_DATA)
                : null;
        final ExtendedWebView webView = findViewById(R.id.web_activity_webview);
        final WebActivityProgressView progressView = findViewById(R.id.web_activity_progress_view);
        final Bundle extras = intent.getExtras();

        // getExtras may return null when the intent carries no extras.
        if (extras != null) {
            installExtras(webView, extras);
        }

        webView.setCustomWebViewClient(useCustomHttpHandler);
        webView.setOnActionListener(createOnActionListener());

        if (postData != null) {
            // String.getBytes uses the default charset, which is UTF-8 on Android.
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }

        webView.setClosedOnErrorListener(new ExtendedWebViewClosedOnErrorListener() {
            @Override
            public void closedOnError(@StringRes int formatResource) {
                final Intent intent = new Intent();
                // The extra holds a string resource id for a message format, not the text itself.
                intent.putExtra(ExtendedActivity.ERROR_MESSAGE_EXTRA, formatResource);

                setResult(ExtendedActivity.RESULT_ERROR, intent);
                finish();
            }
        });

        webView.setOnProgressListener(new ExtendedWebView.OnProgressListener() {
            @Override
            public void progress(int total) {
                progressView.setProgress(total);
            }
        });
        progressView.setOnLoadingFinishedListener(new WebActivityProgressView.OnLoadingFinishedListener() {
            @Override
            public void finished() {
                // Runs after the progress animation ends on 100. This can happen more than once if
                // the page reports 100 again, and a repeated VISIBLE has no further effect.
                webView.setVisibility(View.VISIBLE);
            }
        });
        // Must be assigned before matchStatusBarColor, which switches on it.
        type = getUrlType(url);

        matchStatusBarColor(progressView);
    }

    /**
     * Copies every extra except the URL and the POST body into the web view, so the custom-handler
     * flag and any caller-defined keys reach it too. compareTo != 0 means the strings differ.
     */
    private void installExtras(ExtendedWebView view, Bundle extras) {
        for (String key : extras.keySet()) {
            if (key.compareTo(Util.POST_DATA) != 0 &&
                    key.compareTo(Util.URL) != 0) {
                view.putObject(key, extras.get(key));
            }
        }
    }

    private ExtendedWebView.OnActionListener createOnActionListener() {
        return new ExtendedWebView.OnActionListener() {
            @Override
            public void onPaymentOK() {
                // Only records the result; the activity stays open until onFinished.
                setResult(RESULT_OK, null);
            }

            @Override
            public void onPaymentKO() {
                setResult(RESULT_CANCELED, null);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onFinished() {
                finish();
            }

            // A null code means the login was not completed and gives RESULT_CANCELED. Both
            // outcomes carry the type, so the caller knows which provider answered.
            @Override
            public void onOAuth2CodeReceived(String code) {
                final Intent extras = new Intent();
                extras.putExtra(LoginManager.SOCIAL_LOGIN_TYPE, type);

                if (code == null) {
                    setResult(RESULT_CANCELED, extras);
                } else {
                    extras.putExtra(LoginManager.OAUTH2_CODE, code);
                    setResult(RESULT_OK, extras);
                }
            }

            @Override
            public void onOAuth1DataReceived(String oauthVerifier, String oauthToken) {
                final Intent extras = new Intent();
                extras.putExtra(LoginManager.SOCIAL_LOGIN_TYPE, type);

                // Both OAuth 1 values are needed; if either is null, the result is cancelled.
                if (oauthVerifier == null || oauthToken == null) {
                    setResult(RESULT_CANCELED, extras);
                } else {
                    extras.putExtra(TwitterLogin.OAUTH_VERIFIER, oauthVerifier);
                    extras.putExtra(TwitterLogin.OAUTH_TOKEN, oauthToken);
                    setResult(RESULT_OK, extras);
                }
            }
        };
    }

    /**
     * Matches the host exactly and case-sensitively, so any other host, including a subdomain or a
     * differently cased name, returns -1.
     */
    private int getUrlType(String url) {
        switch (Uri.parse(url).getHost()) {
            case Util.FACEBOOK_LOGIN_HOST:
                return Util.FACEBOOK_URL_ID;
            case Util.GOOGLE_LOGIN_HOST:
                return Util.GOOGLE_URL_ID;
            case Util.TWITTER_LOGIN_HOST:
                return Util.TWITTER_URL_ID;
            case Util.BBVA_PAYMENTS_HOST:
                return Util.BBVA_URL_ID;
        }

        return -1;
    }

    /**
     * Unknown types fall back to black. The status bar changes only on Lollipop and later, while
     * the progress view gets the color on every version.
     */
    private void matchStatusBarColor(WebActivityProgressView progressView) {
        int color;

        switch (type) {
            case Util.TWITTER_URL_ID:
                color = ContextCompat.getColor(this, R.color.twitter);
                break;
            case Util.GOOGLE_URL_ID:
                color = ContextCompat.getColor(this, R.color.google_login_color);
                break;
            case Util.FACEBOOK_URL_ID:
                color = ContextCompat.getColor(this, R.color.facebook);
                break;
            case Util.BBVA_URL_ID:
                color = ContextCompat.getColor(this, R.color.bbva);
                break;
            default:
                color = ContextCompat.getColor(this, android.R.color.black);
                break;
        }

        Util.setWindowColor(this, color);
        progressView.setColor(color);
    }
}
