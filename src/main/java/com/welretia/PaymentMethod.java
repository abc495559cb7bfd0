/*
 * Base for a single payment method. It forwards its data lookups and payment outcomes to the
 * PaymentMethodManager it was built with, which passes outcomes on to its own event listener.
 * Subclasses decide what happens when the method is chosen and when an activity result comes back.
 */
package com.welretia;

import android.app.Activity;
import android.support.annotation.StringRes;

abstract class PaymentMethod implements OnPaymentEventListener {

	private final PaymentMethodManager manager;

	PaymentMethod(PaymentMethodManager manager) {
		this.manager = manager;
	}
	
	/**
	 * Each getter reads through to the manager, so values follow whatever the manager holds.
	 */
	PaymentMethodManager	getManager()					{ return manager; }
	String		getUserEmail()						{ return manager.getUserEmail(); }
	ProgressHandler	getProgressHandler()				{ return manager.getProgressHandler(); }
	Plan		getPlan()								{ return manager.getPlan(); }
	Activity	getActivity()							{ return manager.getActivity(); }
	
	void		setOnProgressCancelListener(OnCancelListener listener) {
		manager.setOnProgressCancelListener(listener);
	}
	
	void		setProgressMessage(@StringRes int title, @StringRes int message) {
		manager.setProgressMessage(title, message);
	}
	
	/**
	 * Outcomes are not handled here; each one goes straight to the manager.
	 */
	@Override
	public void onPaymentAccepted() {
		manager.onPaymentAccepted();
	}

	@Override
	public void onPaymentRejected() {
		manager.onPaymentRejected();
	}

	@Override
	public void onPaymentCanceled() {
		manager.onPaymentCanceled();
	}
	
	@Override
	public void onPaymentError(String error) {
		manager.onPaymentError(error);
	}

	/**
	 * The order a payment page is given: the user and the plan.
	 */
	RequestParams getOrder() {
		// Builds a payment page request from the user's email and the plan id.
		RequestParams order = new RequestParams();
		order.add("email", getUserEmail());
		order.add("plan", getPlan().getId());
		return order;
	}

	/**
	 * A payment page that ends on its "ok" address returns RESULT_OK; any other end is a rejection.
	 */
	void onPageResult(int resultCode) {
		if (resultCode == Activity.RESULT_OK)
			onPaymentAccepted();
		else
			onPaymentRejected();
	}

	/**
	 * Called when the user picks this payment method.
	 */
	abstract void onPaymentMethodChosen();
	/**
	 * Receives the result of an activity this method started.
	 */
	abstract void onActivityResult(int requestCode, int resultCode);
}
