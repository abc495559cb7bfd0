package com.welretia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

class FreePaymentManager extends PaymentMethodManager {
    FreePaymentManager(Activity activity, User user, Plan plan, ProgressHandler progressHandler) {
        super(activity, user, plan, progressHandler);
    }

    @Override
    void manage(Context context) {
        purchase(context, null, PAYMENT_METHOD_FREE);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no processing.
    }
}
