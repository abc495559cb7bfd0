/*
 * Runs the purchase of a plan for a user. It sends the chosen method, email and session token to
 * the server. It maps the reply to an accepted, rejected or canceled event on the listener set
 * with setOnEventListener. It also drives the progress dialog that shows the request and its
 * errors.
 */
package com.welretia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.StringRes;

import org.json.JSONObject;

abstract class PaymentMethodManager {

	/**
	 * These codes are sent as "payment_method" in the purchase request.
	 */
	static final int PAYMENT_METHOD_CREDIT_CARD = 1;
	static final int PAYMENT_METHOD_FREE = 2;
	static final int PAYMENT_METHOD_PROMOTIONAL_CODE = 3;
    static final int PAYMENT_METHOD_PAYPAL = 4;
    static final int PAYMENT_METHOD_STRIPE = 5;

	private final Activity activity;
	private final User user;
	private final Plan	plan;
	private final ProgressHandler progressHandler;
	
	/**
	 * Must be set before any payment outcome arrives, since each event method calls it without a
	 * null check.
	 */
	private OnPaymentEventListener	onEventListener;

    PaymentMethodManager(Activity activity, User user, Plan plan, ProgressHandler progressHandler) {
		this.activity = activity;
		this.user = user;
		this.progressHandler = progressHandler;
		this.plan = plan;
	}

	Activity getActivity() {
		return this.activity;
	}

	String getUserEmail() { 
		return user.getEmail();
	}

	void showProgressMessage() {
		progressHandler.show();
	}
	
	void setProgressMessage(@StringRes int title, @StringRes int message) {
		progressHandler.setMessage(title, message);
	}
	
	void setOnProgressCancelListener(OnCancelListener listener) {
		progressHandler.setOnCancelListener(listener);
	}
	
	void setOnEventListener(OnPaymentEventListener onEventListener) {
		this.onEventListener = onEventListener;
	}
	
	void onPaymentAccepted() {
		onEventListener.onPaymentAccepted();
	}

	void onPaymentRejected() {
		onEventListener.onPaymentRejected();
	}
	
	void onPaymentCanceled() {
		onEventListener.onPaymentCanceled();
	}
	
	void onPaymentError(String error) {
		onEventListener.onPaymentError(error);
	}

	ProgressHandler getProgressHandler() {
		return progressHandler;
	}
	
	Plan getPlan() {
		return plan;
	}
	
	
	/**
	 * Subclasses start the payment flow here.
	 */
	abstract void manage(final Context context);
	
	abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	
	/**
	 * Hand out payment info to server for authorization.
	 * <code>promotionalCode</code> can be null.
	 * 
	 * @param context
	 * @param promotionalCode
	 * @param paymentMethod
	 */
	void purchase(Context context, String promotionalCode, final int paymentMethod) {
		// The client doubles as the progress dialog's cancel listener, so cancelling the dialog
		// cancels the request and ends in onPaymentCanceled.
		HttpClient client = new HttpClient();
		String url = Util.getWSUrl(context, "api/plans", "purchase");
		final JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

			@Override void onCanceled() { onPaymentCanceled();		}

			@Override
			void onError(HttpStatus status, JSONObject content) {
				rejectPayment(status, paymentMethod);
			}
			
			@Override
			void onSuccess(HttpStatus status, JSONObject response) {
				// Only ACCEPTED counts as a purchase. Any other status, even on a successful
				// reply, goes to rejectPayment the same way an HTTP error does.
				if (status == HttpStatus.ACCEPTED)
					onPaymentAccepted();
				else {
					rejectPayment(status, paymentMethod);
				}
			}
		};

		final RequestParams params = new RequestParams();

		// The message and cancel hook are set before the post, so they are in place while the
		// request runs.
		setProgressMessage(R.string.processing_your_payment_title, R.string.processing_your_payment_message);
		setOnProgressCancelListener(client);
		
		params.add("email", getUserEmail());
		params.add("payment_method", paymentMethod);
		params.add("token", getUserSessionToken());
		// The code is sent only when one was given, as for promotional code payments.
		if (promotionalCode != null) params.add("code", promotionalCode);
		
		client.post(url, params, responseHandler, getProgressHandler());
	}

	/**
	 * The dismiss listener is set before the error is shown. That way onPaymentRejected fires only
	 * after the user closes the error dialog.
	 */
	private void rejectPayment(HttpStatus status, int paymentMethod) {
		setOnProgressDismissListener(
				new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						onPaymentRejected();
					}
				});
		
		// Promotional codes get a message that depends on the status. Other methods always get the
		// generic rejection.
		if (paymentMethod == PaymentMethodManager.PAYMENT_METHOD_PROMOTIONAL_CODE)
			showPromotionalCodeError(status);
		else
			progressHandler.onError(R.string.payment_rejected_title, R.string.payment_rejected_message);
	}

	private void showPromotionalCodeError(HttpStatus status) {
		// PRECONDITION_FAILED means the code was already used, and NOT_FOUND means it does not
		// exist. Any other status shows no error here.
		switch (status) {
			case PRECONDITION_FAILED:
				progressHandler.onError(R.string.payment_rejected_title, R.string.user_code_used_message);
				break;
			case NOT_FOUND:
				progressHandler.onError(R.string.payment_rejected_title, R.string.user_code_not_found_message);
				break;
			default:
				break;
		}
	}

	private void setOnProgressDismissListener(DialogInterface.OnDismissListener listener) {
		progressHandler.setOnDismissListener(listener);
	}

	private String getUserSessionToken() {
		return user.getSessionToken();
	}
}
