package com.welretia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Manages the share payment method. Creates a user code dialog and, when it
 * is confirmed, purchases with the entered code.
 * 
 */
class SharePaymentManager extends PaymentMethodManager {

	/**
	 * Creates a share payment manager.
	 * 
	 * @param activity The activity that created the payment manager.
	 * @param user The currently authenticated user.
	 * @param plan Selected plan information.
	 * @param progress The progress notifier.
	 */
	SharePaymentManager(Activity activity, User user, Plan plan, ProgressHandler progress) {
		super(activity, user, plan, progress);
	}
	
	/**
	 * Shows the code dialog. OK closes it and purchases with the text exactly as typed, which may
	 * be empty. If a button is missing from the layout it gets no listener, and Cancel then does
	 * nothing.
	 */
	@Override
	void manage(Context context) {
        final ExtendedAlertDialog dialog = new ExtendedAlertDialog(context);
        dialog.setContentView(R.layout.user_code_dialog);
        Button cancel = (Button) dialog.findViewById(R.id.user_code_dialog_cancel_button);
        if (cancel != null)
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        final EditText input = (EditText) dialog.findViewById(R.id.user_code_dialog_input);
        if (input != null) {
            Button ok = (Button) dialog.findViewById(R.id.user_code_dialog_ok_button);
            if (ok != null)
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Editable text = input.getText();
                        purchase(text.toString());
                    }
                });
        }
        dialog.show();
	}

	private void purchase(String code) {
		purchase(getActivity(), code, PAYMENT_METHOD_PROMOTIONAL_CODE);
	}

	/**
	 * This method has no external result to process.
	 */
	@Override
	void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
