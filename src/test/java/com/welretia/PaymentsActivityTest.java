/*
 * Tests the payments screen that a user reaches after signing in through LoginActivity's form, so
 * the real redirect is exercised. The helper waitForMainActivity checks that MainActivity was
 * started for the same email. The helper waitForError waits until the loading dialog shows its
 * error view and returns the error text. Free trial, promotional codes, card payment through the
 * web page and the Stripe dialog are each driven by clicks, and any state the server needs is set
 * first through StandIn requests.
 */
package com.welretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.widget.EditText;
import android.widget.TextView;

import com.stripe.android.view.CardMultilineWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The email of the user created for each test, compared with the user the main screen
     * receives.
     */
    private String email;
    private PaymentsActivity activity;

    /** A user without a plan logs in and is sent to the payments screen. */
    @Before
    public void paymentRequired() throws Exception {
        AppHost.bindSessionManager();
        email = StandIn.user("secret", false);
        // The answers travel as an intent extra, the way the questions screen passes them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context, LoginActivity.class).putExtra("answers", new AnswerList(new int[] {0, 0, 0})))
                .setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        // The login runs in the background; the screen it starts here is PaymentsActivity.
        login.findViewById(R.id.bwr_login).performClick();
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(PaymentsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private void waitForMainActivity() {
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(email, ((User) main.getParcelableExtra("username.email")).getEmail());
    }

    private String waitForError() {
        AppHost.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The error counts only once the loading dialog is still showing and its error
            // container is actually visible.
            return dialog instanceof LoadingDialog && dialog.isShowing()
                    && dialog.findViewById(R.id.loading_dialog_error_container).isShown();
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_dialog_error_message)).getText().toString();
    }

    private void enterCode(String code) {
        // Opens the code dialog, types the code and confirms; the outcome arrives later from the
        // server.
        activity.findViewById(R.id.payments_promotional_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_code_dialog_input)).setText(code);
        dialog.findViewById(R.id.user_code_dialog_ok_button).performClick();
    }

    @Test
    public void freeTrialOpensTheMainScreen() throws Exception {
        activity.findViewById(R.id.payments_free_trial).performClick();
        waitForMainActivity();

        // only once per user
        activity.findViewById(R.id.payments_free_trial).performClick();
        // A second free trial for the same user is refused with the rejected message.
        assertEquals(context.getString(R.string.payment_rejected_message), waitForError());
    }

    @Test
    public void promotionalCodes() throws Exception {
        // Registers the valid code with the StandIn server before it is used.
        StandIn.request("POST", StandIn.APP + "/test/promotional-code", "code", StandIn.PROMOTIONAL_CODE);
        enterCode("NO-SUCH-CODE");
        assertEquals(context.getString(R.string.user_code_not_found_message), waitForError());
        // OK closes the error so the next code can be entered.
        ShadowDialog.getLatestDialog().findViewById(R.id.loading_dialog_ok_button).performClick();

        enterCode(StandIn.PROMOTIONAL_CODE);
        waitForMainActivity();

        enterCode(StandIn.PROMOTIONAL_CODE);
        // Using the same code a second time is reported as already used.
        assertEquals(context.getString(R.string.user_code_used_message), waitForError());
    }

    /** Chooses the card, lets the card page answer as it would, and hands the result back. */
    private void payByCard() throws Exception {
        activity.findViewById(R.id.payments_one_month).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_method_choice_credit_card).performClick();
        // The card page is started for a result and also appears as a plain start; reading it from
        // both queues leaves later peeks to see only new screens.
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(page, shadowOf(activity).getNextStartedActivity());
        // The page must use the app's own HTTP handling, which is why the loads below go through
        // shouldInterceptRequest.
        assertTrue(page.getBooleanExtra(Util.USE_CUSTOM_HTTP_HANDLER, false));
        assertEquals("sis-t.redsys.es", android.net.Uri.parse(page.getStringExtra(Util.URL)).getHost());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ExtendedWebView view = web.findViewById(R.id.web_activity_webview);
        // the posted order, then a plain GET from the page, both fetched by the app for the web view
        WebResourceResponse posted = view.getWebViewClient().shouldInterceptRequest(view, page.getStringExtra(Util.URL));
        // The first intercepted load returns the order form, which holds the user's email as a
        // field value.
        assertTrue(new String(Util.toByteArray(posted.getData()), "UTF-8").contains("value=\"" + email + "\""));
        WebResourceResponse fetched = view.getWebViewClient().shouldInterceptRequest(view, page.getStringExtra(Util.URL));
        assertTrue(new String(Util.toByteArray(fetched.getData()), "UTF-8").contains("Card number"));
        // The answer has a status before its first space and a redirect URL after it; the web view
        // client must take over that URL and close the page.
        String answer = StandIn.request("POST", "https://sis-t.redsys.es/sis/pay", "email", email, "card", "4242");
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, answer.substring(answer.indexOf(' ') + 1)));
        assertTrue(web.isFinishing());
        // The page's result is handed back by hand, then the main looper runs whatever the
        // activity posts in response.
        shadowOf(activity).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardPaymentAcceptedOpensTheMainScreen() throws Exception {
        // Marks the user as paid on the server, so the check that follows the card page succeeds.
        StandIn.request("POST", StandIn.APP + "/test/paid", "email", email);
        payByCard();
        waitForMainActivity();
    }

    @Test
    public void cardPaymentRefusedStaysHere() throws Exception {
        payByCard();
        // Without the paid mark, the sleep gives background work time to finish before the test
        // checks that no screen was started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void stripeCardEndsInItsErrorPath() {
        activity.findViewById(R.id.payments_one_month).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_method_choice_stripe).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CardMultilineWidget card = dialog.findViewById(R.id.stripe_credit_card_dialog_card_number);
        // Hiding the postal code lets the card number, expiry and CVC alone complete the form.
        card.setShouldShowPostalCode(false);
        card.setCardNumber("4242424242424242");
        ((EditText) card.findViewById(com.stripe.android.R.id.et_add_source_expiry_ml)).setText("12/30");
        ((EditText) card.findViewById(com.stripe.android.R.id.et_add_source_cvc_ml)).setText("123");
        dialog.findViewById(R.id.stripe_credit_card_dialog_accept_button).performClick();

        // Waits for an alert dialog other than the card dialog, since that is the one carrying the
        // card error.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExtendedAlertDialog
                && ShadowDialog.getLatestDialog() != dialog);
        assertEquals("Invalid card", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alert_dialog_message)).getText().toString());
    }
}
