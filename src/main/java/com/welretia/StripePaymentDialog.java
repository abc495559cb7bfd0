/*
 * Shows a card-entry dialog that turns the entered card into a Stripe token and sends that token
 * to the app's payment web service. Pressing Accept validates the card widget and asks the Stripe
 * library for a token. The dialog then dismisses itself while the shared PaymentMethodManager
 * shows progress. When the token callback fires, it posts the token, the user's email and the plan
 * to the server. Every outcome is reported to the listener set through setOnPaymentEventListener,
 * which each callback calls without a null check, so it must be set before Accept is pressed.
 */
package com.welretia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;

class StripePaymentDialog extends ExtendedAlertDialog {
    private OnPaymentEventListener            onEventListener;
    private final PaymentMethodManager manager;

    /**
     * The content view must be set before the findViewById lookups; a button missing from the
     * layout is skipped and gets no click handler.
     */
    StripePaymentDialog(@NonNull Context context, PaymentMethodManager manager) {
        super(context);
        setContentView(R.layout.stripe_credit_card_dialog);
        this.manager = manager;
        Button cancel = (Button) findViewById(R.id.stripe_credit_card_dialog_cancel_button);
        Button accept = (Button) findViewById(R.id.stripe_credit_card_dialog_accept_button);
        if (cancel != null)
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        if (accept != null)
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptPayment();
                }
            });
    }

    /**
     * Looked up on each call rather than cached; returns null when the layout lacks the widget.
     */
    private CardMultilineWidget getStripeWidget() {
        return (CardMultilineWidget)findViewById(R.id.stripe_credit_card_dialog_card_number);
    }
    /**
     * Only a widget whose fields all validate and that yields a Card moves on to tokenization;
     * otherwise the invalid-card path runs, and a missing widget does nothing at all.
     */
    private void attemptPayment() {
        CardMultilineWidget cardWidget = getStripeWidget();
        if (cardWidget == null)
            return;
        if (cardWidget.validateAllFields()) {
            Card card = cardWidget.getCard();
            if (card == null)
                showInvalidCardError();
            else
                createStripeToken(card);
        } else
            showInvalidCardError();
    }

    /**
     * The token request reports back through the callback, and the dialog is dismissed right after
     * starting it, so results arrive with the dialog gone and the manager's progress display in
     * its place. Any tokenization failure is reported as "Invalid card", not as the exception
     * text.
     */
    private void createStripeToken(Card card) {
        Context context = getContext();
        String stripePublicKey = context.getString(R.string.stripe_public_key);
        new Stripe(context, stripePublicKey).createToken(card, new TokenCallback() {
            @Override
            public void onError(final Exception error) {
                onEventListener.onPaymentError("Invalid card");
            }

            @Override
            public void onSuccess(Token token) {
                onTokenReceived(token);
            }
        });
        manager.showProgressMessage();
        manager.setProgressMessage(R.string.preparing_order_title, R.string.preparing_order_message);
        dismiss();
    }


    /**
     * Switches the manager's progress handler to the processing message, then posts the token id,
     * email and plan id to the Stripe token endpoint through that same handler. Only an ACCEPTED
     * status counts as paid; any other successful status, OK included, is a rejection. Transport
     * errors pass the server's message on.
     */
    private void onTokenReceived(Token token) {
        HttpClient          client     = new HttpClient();
        String              wsUrl      = Util.getWSUrl(getContext(), "api/stripe", "token");
        RequestParams       params     = new RequestParams();
        Plan                plan       = manager.getPlan();
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            void onError(HttpStatus status, String message) {
                onEventListener.onPaymentError(message);
            }

            @Override
            void onSuccess(HttpStatus status, String content) {
                if (status == HttpStatus.ACCEPTED)
                    onEventListener.onPaymentAccepted();
                else
                    onEventListener.onPaymentRejected();
            }

            @Override
            void onCanceled() {
                onEventListener.onPaymentCanceled();
            }
        };
        manager.setProgressMessage(R.string.processing_your_payment_title, R.string.processing_your_payment_message);
        params.add("token", token.getId());
        params.add("email", manager.getUserEmail());
        params.add("plan", plan.getId());
        client.post(wsUrl, params, handler, manager.getProgressHandler());
    }

    void setOnPaymentEventListener(OnPaymentEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    private void showInvalidCardError() {
    }
}
