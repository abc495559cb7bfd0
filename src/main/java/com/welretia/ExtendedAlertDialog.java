/*
 * Alert dialog built from a fixed layout whose title, message, icon, extra content and two buttons
 * are filled in after construction. The constructor wires both buttons once to forward clicks to
 * listener fields. Because of this, listeners can be set or replaced at any time, and a click with
 * no listener does nothing. Most setters look their view up by ID and skip the work when the
 * layout lacks that view.
 */
package com.welretia;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltemex.iasmi.BlurBehindDialog;

class ExtendedAlertDialog extends BlurBehindDialog implements DialogInterface {
    /**
     * These are the which values passed to listeners. They differ from
     * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, so callers must compare against 0 and
     * 1.
     */
    private static final int YES = 0;
    private static final int NO = 1;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    ExtendedAlertDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.alert_dialog_layout);
        Button button = getPositiveButton();
        if (button != null)
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (positiveListener != null)
                        positiveListener.onClick(ExtendedAlertDialog.this, YES);
                }
            });
        button = getNegativeButton();
        if (button != null)
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (negativeListener != null)
                        negativeListener.onClick(ExtendedAlertDialog.this,
                                NO);
                }
            });
    }

    void setPositiveListener(OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    private Button getNegativeButton() {
        return (Button) findViewById(R.id.alert_dialog_cancel);
    }

    private Button getPositiveButton() {
        return (Button) findViewById(R.id.alert_dialog_ok);
    }

    void setNegativeListener(OnClickListener negativeListener) {
        // Also makes the negative button visible, which undoes any earlier hideNegativeButton.
        Button button = getNegativeButton();
        if (button != null)
            button.setVisibility(View.VISIBLE);
        this.negativeListener = negativeListener;
    }

    void setMessage(@StringRes int resId) {
        TextView view = (TextView) findViewById(R.id.alert_dialog_message);
        if (view != null)
            view.setText(resId);
    }

    /**
     * Both setTitle overloads write to the layout's title view instead of the window title.
     */
    @Override
    public void setTitle(CharSequence text) {
        TextView view = (TextView) findViewById(R.id.alert_dialog_title);
        if (view != null)
            view.setText(text);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        TextView view = (TextView) findViewById(R.id.alert_dialog_title);
        if (view != null)
            view.setText(resId);
    }

    void setMessage(String message) {
        TextView view = (TextView) findViewById(R.id.alert_dialog_message);
        if (view != null)
            view.setText(message);
    }

    /**
     * icon is a string resource that is shown as the icon view's text. color is resolved through
     * ContextCompat and applied as the text colour before the text is set.
     */
    void setIcon(@StringRes int icon, @ColorRes int color) {
        AwesomeIcon iconView = (AwesomeIcon) findViewById(R.id.alert_dialog_icon);
        if (iconView != null) {
            // noinspection ResourceType
            iconView.setTextColor(
                    ContextCompat.getColor(getContext(), color));
            iconView.setText(icon);
        }
    }

    void setIcon(@StringRes int icon) {
        AwesomeIcon iconView = (AwesomeIcon) findViewById(R.id.alert_dialog_icon);
        if (iconView != null)
            iconView.setText(icon);
    }

    void setExtraContent(@LayoutRes int resId) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.alert_dialog_extra_content);
        if (layout == null)
            return;
        // Inflating with no parent drops the layout root's own params, which are replaced by the
        // match-parent params below. Each call appends another view.
        View view = View.inflate(getContext(), resId, null);
        layout.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setNegativeButtonText(@StringRes int resId) {
        getNegativeButton().setText(resId);
    }

    public void hideNegativeButton() {
        Button button = getNegativeButton();
        if (button != null)
            button.setVisibility(View.GONE);
    }
}
