/*
 * WebView with JavaScript on, a fixed user agent and zoom off, set up the same way by all three
 * constructors. When the custom HTTP handler is enabled, loadUrl and postUrl record the request
 * method and the POST body so that holders of this view can read them back through the getters.
 * Objects stored with putObject reach the WebViewClient only when setCustomWebViewClient runs, so
 * they must be put first. That call must also precede setOnActionListener, because it creates a
 * new client each time. Page progress goes to the progress listener, which must be set before
 * anything loads.
 */
package com.welretia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ExtendedWebView extends WebView {
    private ExtendedWebViewClient webviewClient;
    private boolean useCustomHttpHandler;
    /**
     * Body of the most recent recorded POST. loadUrl does not clear it; only setPostData and
     * resetRequestMethodAndData change it.
     */
    private byte[] postData;
    private String lastRequestMethod;
    private HashMap<String, Object> data;
    private OnProgressListener progressListener;
    private ExtendedWebViewClosedOnErrorListener closedOnErrorListener;

    void setOnActionListener(OnActionListener listener) {
        webviewClient.setOnActionListener(listener);
    }

    void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    void closeOnError(int errorCode) {
        closedOnErrorListener.closedOnError(errorCode);
    }

    void setClosedOnErrorListener(ExtendedWebViewClosedOnErrorListener listener) {
        closedOnErrorListener = listener;
    }

    public ExtendedWebView(Context context) {
        super(context);
        initialize();
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ExtendedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialize() {
        useCustomHttpHandler = false;
        data = new HashMap<>();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        setWebChromeClient(new ChromeClient());
        settings.setUserAgentString(Util.USER_AGENT);
        requestFocus(View.FOCUS_DOWN);
        settings.setSupportZoom(false);
    }

    void putObject(String name, Object object) {
        data.put(name, object);
    }

    @SuppressLint("AddJavascriptInterface")
    void setCustomWebViewClient(boolean withJsInterface) {
        useCustomHttpHandler = withJsInterface;
        webviewClient = new ExtendedWebViewClient();
        if (withJsInterface) {
            addJavascriptInterface(new RequestInterceptorHelper(this),
                    RequestInterceptorHelper.getName());
            webviewClient.setUseSpecialHttpHandler(true);
        } else {
            removeJavascriptInterface(RequestInterceptorHelper.getName());
            webviewClient.setUseSpecialHttpHandler(false);
        }
        // Copies the staged entries into the fresh client. Entries put afterwards reach a client
        // only through a later call.
        Set<Map.Entry<String, Object>> set = data.entrySet();
        for (Map.Entry<String, Object> entry : set) {
            webviewClient.putData(entry.getKey(), entry.getValue());
        }
        setWebViewClient(webviewClient);
    }

    @Override
    public void loadUrl(String url) {
        // Comparing from the constant handles a URL with no host, where getHost returns null. A
        // matching host changes the user agent, and it stays changed for later loads.
        if (Util.GOOGLE_LOGIN_HOST.equals(Uri.parse(url).getHost()))
            getSettings().setUserAgentString(Util.SPECIAL_USER_AGENT);
        if (useCustomHttpHandler)
            setRequestMethod("GET");
        super.loadUrl(url);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        if (useCustomHttpHandler) {
            setRequestMethod("POST");
            setPostData(postData);
        }
        super.postUrl(url, postData);
    }

    void setPostData(byte[] postData) {
        this.postData = postData;
    }

    void setRequestMethod(String lastRequestMethod) {
        this.lastRequestMethod = lastRequestMethod;
    }

    String getLastRequestMethod() {
        return lastRequestMethod;
    }

    byte[] getPostData() {
        return postData;
    }

    void resetRequestMethodAndData() {
        // Returns to the state of a plain GET load: method "GET" and no body.
        lastRequestMethod = "GET";
        postData = null;
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100.
            progressListener.progress(newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning false leaves console messages to the WebView's default handling.
            return false;
        }
    }

    interface OnActionListener {
        void onOAuth2CodeReceived(String code);

        void onOAuth1DataReceived(String token, String tokenSecret);

        void onPaymentOK();

        void onPaymentKO();

        void onFinished();

        void onError();
    }

    interface OnProgressListener {
        void progress(int progress);
    }
}
