package com.welretia;

import android.content.Intent;

/**
 * PayPal payment through Braintree's checkout page on the app's server. The page ends on the app
 * host's /braintree/payments/ok or /braintree/payments/ko.
 */
class BraintreePaymentMethod extends PaymentMethod {
    BraintreePaymentMethod(NonFreePaymentManager manager) {
        super(manager);
    }

    @Override
    void onPaymentMethodChosen() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);

        intent.putExtra(Util.URL, Util.format("%s?%s",
                Util.getWSUrl(getActivity(), "api/braintree", "checkout"), getOrder().toString()));
        Util.startActivityForResult(getActivity(), intent, Util.BRAINTREE_PAYMENT_ACTIVITY);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode) {
        onPageResult(resultCode);
    }
}
