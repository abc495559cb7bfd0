/*
 * Wraps one LoadingDialog together with the title, message and listeners that outlive it, so
 * reparentDialog can build a new dialog on another activity and show the same texts. The
 * AsyncTaskProgressHandler callbacks drive it. onStarted shows the stored texts, onFinished and
 * onCanceled dismiss, and onError switches to error mode, opening the dialog if it is closed.
 * Texts must be set before onStarted to appear, and a later setMessage refreshes a dialog that is
 * already open.
 */
package com.welretia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;

/**
 * Shows the progress of one request at a time in a LoadingDialog: the title and message set for
 * the request while it runs, the error state when it fails.
 */
class ProgressHandler implements AsyncTaskProgressHandler {
    private LoadingDialog dialog;
    private String title = "";
    private String message = "";
    private OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    ProgressHandler(Context context) {
        dialog = createDialog(context);
    }

    private LoadingDialog createDialog(Context context) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        // The field is read at cancel time, so a listener set after the dialog was built still
        // hears the cancel.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (cancelListener != null)
                    cancelListener.cancel();
            }
        });
        // Null on the first dialog; reparenting copies whatever setOnDismissListener stored since.
        loadingDialog.setOnDismissListener(dismissListener);
        return loadingDialog;
    }

    /**
     * Moves the dialog onto another activity, keeping its texts and listeners.
     */
    void reparentDialog(Activity activity) {
        boolean showing = dialog.isShowing();
        // Dismissing the old dialog fires its dismiss listener, so reparenting a showing dialog
        // notifies that listener.
        close();
        dialog = createDialog(activity);
        if (showing)
            show();
    }

    void setMessage(String title, String message) {
        this.title = title;
        this.message = message;
        if (dialog.isShowing())
            show();
    }

    void setMessage(@StringRes int title, @StringRes int message) {
        // Resolved through the current dialog's context, which is the activity last passed to the
        // constructor or to reparentDialog.
        Context context = dialog.getContext();
        setMessage(context.getString(title), context.getString(message));
    }

    void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        dialog.setOnDismissListener(listener);
    }

    void show() {
        dialog.show(title, message);
    }

    void close() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onProgress(Integer[] progress) {
    }

    @Override
    public void onStarted() {
        show();
    }

    @Override
    public void onFinished() {
        close();
    }

    @Override
    public void onCanceled() {
        close();
    }

    @Override
    public void onError(ErrorMessage code) {
        onError(code.getTitle(), code.getDetail());
    }

    void onError(@StringRes int title, @StringRes int detail) {
        // Error mode is set first, so a dialog that was closed opens directly on the error.
        dialog.setErrorMode(title, detail);
        if (!dialog.isShowing())
            dialog.show();
    }
}
