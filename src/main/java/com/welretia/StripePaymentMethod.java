/*
 * Payment method that, when chosen, opens the Stripe card dialog and registers itself as the
 * dialog's listener, so payment outcomes come back here.
 */
package com.welretia;

class StripePaymentMethod extends PaymentMethod {
    StripePaymentMethod(NonFreePaymentManager manager) {
        super(manager);
    }

    @Override
    void onPaymentMethodChosen() {
        StripePaymentDialog dialog = new StripePaymentDialog(getActivity(), getManager());
        dialog.setOnPaymentEventListener(this);
        dialog.show();
    }

    @Override
    void onActivityResult(int requestCode, int resultCode) {
    }
}
