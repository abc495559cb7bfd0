package com.welretia;

import android.content.Intent;

/**
 * Card payment on BBVA's payment page, which the app posts the order to. The page ends on the app
 * host's /bbva/payments/ok or /bbva/payments/ko.
 */
class BBVAPaymentMethod extends PaymentMethod {
    BBVAPaymentMethod(NonFreePaymentManager manager) {
        super(manager);
    }

    @Override
    void onPaymentMethodChosen() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);

        intent.putExtra(Util.URL, Util.format("https://%s/sis/realizarPago", Util.BBVA_PAYMENTS_HOST));
        intent.putExtra(Util.POST_DATA, getOrder().toString());
        intent.putExtra(Util.USE_CUSTOM_HTTP_HANDLER, true);
        Util.startActivityForResult(getActivity(), intent, Util.BBVA_PAYMENT_ACTIVITY);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode) {
        onPageResult(resultCode);
    }
}
