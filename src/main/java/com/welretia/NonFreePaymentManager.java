/*
 * Lets the user pick how to pay for a plan, then hands control to the chosen PaymentMethod. manage
 * inflates the choice layout into a dialog and counts the choice buttons that are present, not
 * GONE and enabled. With two or more it shows the dialog, with exactly one it starts that method
 * without showing anything, and with none it does nothing. The chosen method is kept in
 * currentMethod so that later activity results reach it.
 */
package com.welretia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;

class NonFreePaymentManager extends PaymentMethodManager {
    /**
     * Set just before onPaymentMethodChosen runs; onActivityResult relies on it having been set.
     */
    private PaymentMethod currentMethod;

    NonFreePaymentManager(Activity activity, User user, Plan plan, ProgressHandler progressHandler) {
        super(activity, user, plan, progressHandler);
    }

    @Override
    void manage(Context context) {
        ExtendedAlertDialog dialog = new ExtendedAlertDialog(context);
        final int[] methodChoiceIDs = {
                R.id.payment_method_choice_credit_card,
                R.id.payment_method_choice_paypal,
                R.id.payment_method_choice_stripe,
        };

        dialog.setContentView(R.layout.payment_method_choice);
        // Visibility and enabled state come from the inflated layout, so the layout decides which
        // methods are offered.
        int methodsCount = countEnabledMethods(dialog, methodChoiceIDs);
        if (methodsCount > 1) {
            Button button = (Button) dialog.findViewById(R.id.payment_method_cancel_button);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
            // Each button gets its own method object; an id whose view is missing gets no handler.
            installPaymentChoiceHandler(methodChoiceIDs[0], dialog, new BBVAPaymentMethod(this));
            installPaymentChoiceHandler(methodChoiceIDs[1], dialog, new BraintreePaymentMethod(this));
            installPaymentChoiceHandler(methodChoiceIDs[2], dialog, new StripePaymentMethod(this));
            dialog.show();
        } else {
            // Counting and lookup filter the ids the same way, so at most one qualifies here; it
            // is returned, or null when none passes.
            PaymentMethod method = getEnabledMethod(dialog, methodChoiceIDs);
            if (method != null) {
                currentMethod = method;
                method.onPaymentMethodChosen();
            }
        }
    }

    private PaymentMethod getEnabledMethod(Dialog dialog, int[] methodChoiceIDs) {
        for (int method : methodChoiceIDs) {
            View view = dialog.findViewById(method);
            if (view == null)
                continue;
            else if (view.getVisibility() == View.GONE)
                continue;
            else if (!view.isEnabled())
                continue;
            // Maps the first qualifying choice id to its method class, following the order of
            // methodChoiceIDs.
            switch (method) {
                case R.id.payment_method_choice_credit_card:
                    return new BBVAPaymentMethod(this);
                case R.id.payment_method_choice_paypal:
                    return new BraintreePaymentMethod(this);
                case R.id.payment_method_choice_stripe:
                    return new StripePaymentMethod(this);
            }
        }
        return null;
    }

    private int countEnabledMethods(Dialog dialog, int[] methodChoiceIDs) {
        int counter = 0;
        for (int method : methodChoiceIDs) {
            View view = dialog.findViewById(method);
            if (view == null)
                continue;
            else if (view.getVisibility() == View.GONE)
                continue;
            else if (!view.isEnabled())
                continue;
            else
                ++counter;
        }
        return counter;
    }

    private void installPaymentChoiceHandler(@IdRes int widget,
                               final Dialog dialog,
                               final PaymentMethod method) {
        IconButton button = (IconButton) dialog.findViewById(widget);
        if (button == null)
            return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before the dialog closes and the method starts, so a result from an
                // activity the method launches finds it.
                currentMethod = method;
                dialog.dismiss();
                method.onPaymentMethodChosen();
            }
        });
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request and result codes are forwarded; the data intent is not passed on.
        currentMethod.onActivityResult(requestCode, resultCode);
    }
}
