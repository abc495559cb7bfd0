package com.welretia;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;

public class IconButton extends AppCompatButton {

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.IconButton, 0, 0);
        String value = typedArray.getString(R.styleable.IconButton_iconText);
        typedArray.recycle();
        AwesomeFontSpan span = new AwesomeFontSpan(context);
        final String content = this.getText().toString();

        if (value != null) {
            Spannable spannable = new SpannableString(value.toLowerCase() + " " + content.toUpperCase());
            spannable.setSpan(span, 0, value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            setText(spannable);
        }
    }
}
