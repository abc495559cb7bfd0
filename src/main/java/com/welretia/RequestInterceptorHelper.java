/*
 * Lets page JavaScript report the current request's method and POST body to the ExtendedWebView it
 * wraps; getName gives a fixed name string for it.
 */
package com.welretia;

import android.webkit.JavascriptInterface;

class RequestInterceptorHelper {
	
    private final ExtendedWebView mWebView;

	
    RequestInterceptorHelper(ExtendedWebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public void setCurrentRequestMethod(String method) {
        mWebView.setRequestMethod(method);
    }

    @JavascriptInterface
    public void setCurrentPostData(String postData) {
        mWebView.setPostData(postData.getBytes());
    }
    
    static String getName() {
    	return "RequestInterceptorHelper";
    }
}
