package com.welretia;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

class ExtendedWebViewClient extends WebViewClient {

    private static final String FACEBOOK_LOGIN = "facebook";
    private static final String GOOGLE_LOGIN = "google";
    private static final String TWITTER_LOGIN = "twitter";
    private static final String PAYMENTS_API_URI = "payments";
    private static final String LOGIN_APP_URI = "login";
    private final String applicationHost = "app-domain.example";

    private final String referer = null;
    private static final String ACCEPT_HEADER = "*/*";
    private static final String ACCEPT_LANGUAGE_HEADER = "en";
    private static final String ACCEPT_ENCODING_HEADER = "gzip, identity";
    private boolean useSpecialHttpHandler = false;

    private final HashMap<String, Object> data = new HashMap<>();
    private ExtendedWebView.OnActionListener onActionListener;


    private final OkHttpClient client = new OkHttpClient();

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (useSpecialHttpHandler) {
            try {
                view.loadUrl(Util.format("javascript:%s", loadScriptFromAssets(view.getContext())));
            } catch (Exception e) {
                Util.log(e);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        compatHandleError(view, errorCode);
    }

    private void compatHandleError(WebView view, int errorCode) {
        ExtendedWebView webView = (ExtendedWebView) view;
        @StringRes int resId = 0;

        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION:
                break;          // User authentication failed on server
            case WebViewClient.ERROR_BAD_URL:
                resId = R.string.webview_activity_error_internal;
                break;           // Malformed URL
            case WebViewClient.ERROR_CONNECT:
                resId = R.string.webview_activity_error_connect;
                break;          // Failed to connect to the server
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                resId = R.string.webview_activity_error_ssl_error;
                break; // Failed to perform SSL handshake
            case WebViewClient.ERROR_FILE:
                break;                  // Generic file error
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                resId = R.string.webview_activity_error_not_found;
                break;         // File not found
            case WebViewClient.ERROR_HOST_LOOKUP:
                resId = R.string.webview_activity_error_dns;
                break;           // Server or proxy hostname lookup failed
            case WebViewClient.ERROR_IO:
                resId = R.string.webview_activity_error_internal;
                break;               // Failed to read or write to the server
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                break;  // User authentication failed on proxy
            case WebViewClient.ERROR_REDIRECT_LOOP:
                resId = R.string.webview_activity_error_too_many_redirects;
                break;        // Too many redirects
            case WebViewClient.ERROR_TIMEOUT:
                resId = R.string.webview_activity_error_timeout;
                break;              // Connection timed out
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                resId = R.string.webview_activity_error_too_busy;
                break;    // Too many requests during this load
            case WebViewClient.ERROR_UNKNOWN:
                resId = R.string.webview_activity_error_unknown;
                break;          // Generic error
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                resId = R.string.webview_activity_error_internal;
                break; // Unsupported authentication scheme (not basic or digest)
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                resId = R.string.webview_activity_error_internal;
                break;    // Unsupported URI scheme
        }
        webView.closeOnError(resId);
    }


    @NonNull
    private String loadScriptFromAssets(Context context) throws IOException {
        AssetManager am = context.getAssets();
        try (InputStream stream = am.open("request-interceptor-script.js")) {
            return new String(Util.toByteArray(stream));
        }
    }

    private boolean compatShouldOverrideUrlLoading(Uri uri) {
        return isAppUri(uri) && handleAppUri(uri);
    }

    private WebResourceResponse compatShouldInterceptRequest(WebView view, Uri uri) {
        if (!useSpecialHttpHandler || compatShouldOverrideUrlLoading(uri))
            return null;
        else {
            try {
                ExtendedWebView webView = (ExtendedWebView) view;

                Request.Builder builder = new Request.Builder();


                String method = webView.getLastRequestMethod();

                // GET and HEAD carry no body.
                RequestBody body = "GET".equals(method) || "HEAD".equals(method) ? null
                        : RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), webView.getPostData());
                builder.method(method, body);

                builder.url(uri.toString());

                // add headers
                builder.addHeader("Accept", ACCEPT_HEADER);
                builder.addHeader("Accept-Language", ACCEPT_LANGUAGE_HEADER);
                builder.addHeader("Accept-Encoding", ACCEPT_ENCODING_HEADER);

                builder.addHeader("User-Agent", Util.USER_AGENT);

                if (this.referer != null)
                    builder.addHeader("Referer", referer);

                Request request = builder.build();

                Response response = client.newCall(request).execute();

                webView.resetRequestMethodAndData();

                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    response.close();
                    return null;
                }

                MediaType type = responseBody.contentType();

                if (type == null) {
                    response.close();
                    return null;
                }

                Charset charset = type.charset();
                if (charset == null) {
                    response.close();
                    return null;
                }

                // The Accept-Encoding header set above leaves a gzip body to be unpacked here.
                InputStream stream = responseBody.byteStream();
                if ("gzip".equalsIgnoreCase(response.header("Content-Encoding")))
                    stream = new GZIPInputStream(stream);
                return new WebResourceResponse(type.toString(), charset.name(), stream);
            } catch (IOException ex) {
                return null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (useSpecialHttpHandler) {
            return compatShouldInterceptRequest(view, request.getUrl());
        }

        return null;
    }

    private boolean handleAppUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2)
            return false;

        if (LOGIN_APP_URI.equals(segments.get(0)))
            handleLoginAPIUri(segments.get(1), uri);

        else if (PAYMENTS_API_URI.equals(segments.get(1)))
            handlePaymentAPIUri(uri.getLastPathSegment());

        onActionListener.onFinished();
        return true;
    }

    private void handlePaymentAPIUri(String lastPathSegment) {
        if (lastPathSegment.compareTo("ko") == 0)
            onActionListener.onPaymentKO();
        else if (lastPathSegment.compareTo("ok") == 0)
            onActionListener.onPaymentOK();
        else
            onActionListener.onError();
    }

    private void handleLoginAPIUri(String provider, Uri uri) {
        switch (provider) {
            case FACEBOOK_LOGIN:
            case GOOGLE_LOGIN:
                String code = uri.getQueryParameter("code");
                onActionListener.onOAuth2CodeReceived(code);
                break;
            case TWITTER_LOGIN:
                String verifier = uri.getQueryParameter(TwitterLogin.OAUTH_VERIFIER),
                        token = uri.getQueryParameter(TwitterLogin.OAUTH_TOKEN);
                onActionListener.onOAuth1DataReceived(verifier, token);
                break;
        }
    }

    void putData(String key, Object value) {
        data.put(key, value);
    }

    private boolean isAppUri(Uri uri) {
        String host = uri.getHost();
        // URIs such as about:, mailto: or tel: have no host
        return host != null && (host.endsWith(this.applicationHost) || host.endsWith("second-site.example"));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (useSpecialHttpHandler) {
            return compatShouldInterceptRequest(view, Uri.parse(url));
        }

        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return compatShouldOverrideUrlLoading(Uri.parse(url));
    }

    void setUseSpecialHttpHandler(boolean value) {
        this.useSpecialHttpHandler = value;
    }

    void setOnActionListener(ExtendedWebView.OnActionListener listener) {
        this.onActionListener = listener;
    }
}
