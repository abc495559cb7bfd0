/*
 * Receives the four possible outcomes of a payment: accepted, rejected, canceled, or error.
 */
package com.welretia;

interface OnPaymentEventListener {
	public void onPaymentAccepted();
	public void onPaymentRejected();
	public void onPaymentCanceled();
	public void onPaymentError(String error);
}
