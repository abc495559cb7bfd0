/*
 * Each login test presses a provider button, takes the page intent the app starts for a result,
 * and opens it in WebViewActivity. The web view's result is then handed back to the login by hand.
 * The StandIn server is first given a user for a random code, and expectMainScreen waits until
 * MainActivity starts for that user's email. Other tests cover cached tokens, refused tokens, a
 * redirect without a code, page load errors, the result WebViewActivity gives for each kind of
 * page, and the OAuth 1 signature.
 */
package com.welretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.UUID;

/**
 * Facebook, Google and Twitter logins from the login screen against the sign-in stand-ins. The
 * provider's page is not rendered here: its redirect is handed to the web view's client as the
 * page would.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so the Google test can recreate the login screen.
     */
    private ActivityController<LoginActivity> controller;
    /**
     * Reassigned when the activity is recreated, so the helpers act on the current instance.
     */
    private LoginActivity login;

    @Before
    public void launch() {
        AppHost.bindSessionManager();
        controller = Robolectric.buildActivity(LoginActivity.class, new Intent(context, LoginActivity.class)
                .putExtra("answers", new AnswerList(new int[] {1, 1, 1}))).setup();
        login = controller.get();
    }

    private static String name() {
        // Nine characters, "u" plus the first eight of a random UUID, so each test gets its own
        // user on the server.
        return "u" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Presses the provider's button; answers the page the app opens for a result. */
    private Intent page(int button) {
        login.findViewById(button).performClick();
        // The button's work may run in the background, so the wait lasts until the page appears on
        // the for-result queue.
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(login).getNextStartedActivityForResult().intent;
        // The same intent is also queued as a plain start; consuming it keeps later peeks from
        // finding it.
        shadowOf(login).getNextStartedActivity();
        return page;
    }

    /** Opens the page in WebViewActivity and lets it end on the given URL. */
    private WebViewActivity redirect(Intent page, String url) {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ExtendedWebView view = web.findViewById(R.id.web_activity_webview);
        // true means the client handled the URL itself, and here that ends the activity with a
        // result.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, url));
        assertTrue(web.isFinishing());
        return web;
    }

    private void returnToLogin(Intent page, WebViewActivity web) {
        // Delivers the result the web view set to the login, as the system would once the page
        // finishes.
        shadowOf(login).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    private void expectMainScreen(String email) {
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(email, ((User) main.getParcelableExtra("username.email")).getEmail());
    }

    @Test
    public void facebookLoginThenItsCachedToken() throws Exception {
        String code = name();
        // Registers a Facebook account for this code and email on the StandIn server.
        StandIn.socialUser(code + "@facebook.example", AccountType.Facebook.getId());

        Intent page = page(R.id.social_login_facebook);
        assertEquals("graph.facebook.com", Uri.parse(page.getStringExtra("url")).getHost());
        WebViewActivity web = redirect(page, "https://api.app-domain.example/login/facebook?code=" + code);
        returnToLogin(page, web);
        expectMainScreen(code + "@facebook.example");
        // A successful login writes the token to a file named after the provider.
        assertTrue(new File(context.getFilesDir(), "Facebook").isFile());

        // the second login skips the page
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
        }
        login.findViewById(R.id.social_login_facebook).performClick();
        expectMainScreen(code + "@facebook.example");
        // The second login starts MainActivity for a result directly, with no provider page in
        // between.
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void googleLogin() throws Exception {
        String code = name();
        StandIn.socialUser(code + "@google.example", AccountType.Google.getId());

        Intent page = page(R.id.social_login_google);
        // Recreating while the page is open replaces the login, and the result must still reach
        // the new instance.
        login = controller.recreate().get();    // e.g. turned while the page was open
        WebViewActivity web = redirect(page, "https://api.app-domain.example/login/google?code=" + code);
        // The result tells the login which provider the redirect came from.
        assertEquals(Util.GOOGLE_URL_ID, shadowOf(web).getResultIntent().getIntExtra("social-login-type", -1));
        returnToLogin(page, web);

        expectMainScreen(code + "@google.example");
    }

    @Test
    public void twitterLogin() throws Exception {
        String verifier = name();
        StandIn.socialUser(verifier + "@twitter.example", AccountType.Twitter.getId());

        Intent page = page(R.id.social_login_twitter);
        // The request token the app put in the page URL is sent back together with the verifier,
        // as the provider would.
        String requestToken = Uri.parse(page.getStringExtra("url")).getQueryParameter("oauth_token");
        WebViewActivity web = redirect(page, "https://api.app-domain.example/login/twitter?oauth_token="
                + requestToken + "&oauth_verifier=" + verifier);
        returnToLogin(page, web);

        expectMainScreen(verifier + "@twitter.example");
    }

    /** Waits for the login's progress dialog to show the unexpected error. */
    private void expectUnexpectedError() {
        AppHost.waitFor(() -> {
            // Stays null while no dialog exists, so the wait keeps polling until the error text
            // matches.
            TextView error = ShadowDialog.getLatestDialog() == null ? null
                    : ShadowDialog.getLatestDialog().findViewById(R.id.loading_dialog_error_message);
            return error != null && context.getString(R.string.unexpected_error_message).contentEquals(error.getText());
        });
    }

    @Test
    public void refusedTokensEndInAnError() throws Exception {
        // Facebook refuses an empty code
        Intent page = page(R.id.social_login_facebook);
        returnToLogin(page, redirect(page, "https://api.app-domain.example/login/facebook?code="));
        expectUnexpectedError();

        // Twitter refuses a request token it never gave
        page = page(R.id.social_login_twitter);
        returnToLogin(page, redirect(page, "https://api.app-domain.example/login/twitter?oauth_token=unknown&oauth_verifier=v"));
        expectUnexpectedError();

        // Google refuses to refresh a cached token it does not know, which is then dropped
        File cache = new File(context.getFilesDir(), "Google");
        // Writes a serialized token to the Google cache file, with a refresh token the server does
        // not know.
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(cache))) {
            out.writeObject(new OAuth2AccessToken(new org.json.JSONObject()
                    .put("access_token", "old").put("refresh_token", "unknown").put("expires_in", 3600)));
        }
        // No page opens: the cached token is used, its refresh fails, and the cache file is
        // deleted.
        login.findViewById(R.id.social_login_google).performClick();
        expectUnexpectedError();
        assertFalse(cache.exists());
    }

    @Test
    public void redirectWithoutCodeIsCanceled() {
        Intent page = page(R.id.social_login_google);
        WebViewActivity web = redirect(page, "https://api.app-domain.example/login/google?error=access_denied");
        // With error= in place of a code, the page ends as canceled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
    }

    @Test
    public void pageErrorIsShownOnTheLoginScreen() {
        Intent page = page(R.id.social_login_facebook);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ExtendedWebView view = web.findViewById(R.id.web_activity_webview);
        // A host lookup failure ends the page with RESULT_ERROR, which the login turns into the
        // DNS message.
        view.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "lookup", page.getStringExtra("url"));
        assertEquals(ExtendedActivity.RESULT_ERROR, shadowOf(web).getResultCode());

        returnToLogin(page, web);

        assertEquals(context.getString(R.string.webview_activity_error_dns), ((TextView) ShadowDialog
                .getLatestDialog().findViewById(R.id.alert_dialog_message)).getText().toString());
    }

    @Test
    public void webViewResultsForEachKindOfPage() {
        // Built directly rather than by the login; the URL extra alone decides which page rules
        // apply.
        Intent page = new Intent(context, WebViewActivity.class).putExtra(Util.URL, "https://api.twitter.com/oauth/authenticate");
        WebViewActivity web = redirect(page, "https://api.app-domain.example/login/twitter?oauth_token=t");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());   // no verifier
        web = redirect(page, "https://api.app-domain.example/login/twitter?oauth_token=t&oauth_verifier=v");
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("v", shadowOf(web).getResultIntent().getStringExtra("oauth_verifier"));
        assertEquals(Util.TWITTER_URL_ID, shadowOf(web).getResultIntent().getIntExtra("social-login-type", -1));

        // With the payment URL, the ok and ko paths end the page as accepted or canceled.
        page.putExtra(Util.URL, "https://sis-t.redsys.es/sis/realizarPago");
        assertEquals(Activity.RESULT_OK, shadowOf(redirect(page, "https://api.app-domain.example/bbva/payments/ok")).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(redirect(page, "https://api.app-domain.example/bbva/payments/ko")).getResultCode());

        web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ExtendedWebView view = web.findViewById(R.id.web_activity_webview);
        // Other payment-site URLs are left for the web view to load itself.
        assertFalse(view.getWebViewClient().shouldOverrideUrlLoading(view, "https://sis-t.redsys.es/sis/pay"));
        view.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_TIMEOUT, "timeout", "");
        // The error result carries the string resource of the message to show, here the timeout
        // one.
        assertEquals(R.string.webview_activity_error_timeout, shadowOf(web).getResultIntent().getIntExtra("error-message", 0));

        // a full page load, reported twice as pages do, ends the progress once each
        web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        view = web.findViewById(R.id.web_activity_webview);
        // A one-element array lets the lambda count the calls.
        int[] finished = {0};
        ((WebActivityProgressView) web.findViewById(R.id.web_activity_progress_view))
                .setOnLoadingFinishedListener(() -> finished[0]++);
        for (int i = 0; i < 2; i++) {
            shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
            // A second of idle time lets the progress view finish its posted steps before the next
            // report.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        assertEquals(2, finished[0]);
    }

    @Test
    public void oauth1SignatureMatchesTheSpecificationExample() {
        // the example of the OAuth 1.0 specification, appendix A.5
        java.util.ArrayList<KeyValue> parameters = new java.util.ArrayList<>();
        parameters.add(new KeyValue("oauth_consumer_key", "dpf43f3p2l4k3l03"));
        parameters.add(new KeyValue("oauth_token", "nnpp935s01sl7vtp"));
        parameters.add(new KeyValue("oauth_signature_method", "HMAC-SHA1"));
        parameters.add(new KeyValue("oauth_timestamp", "1191242096"));
        parameters.add(new KeyValue("oauth_nonce", "kllo9940pd9333jh"));
        parameters.add(new KeyValue("oauth_version", "1.0"));
        parameters.add(new KeyValue("file", "vacation.jpg"));
        parameters.add(new KeyValue("size", "original"));

        String signature = new OAuth1RequestSigner("kd94hf93k423kf44", "pfsferu6ol9j7j98")
                .getSignature("GET", "http://photos.example.net/photos", parameters);

        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", signature);
    }
}
