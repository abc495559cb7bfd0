package com.welretia;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

class HtmlView extends WebView {
    public HtmlView(Context context) {
        super(context);
        initialize(context, null);
    }

    public HtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public HtmlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrSet) {
        this.setBackgroundColor(Color.TRANSPARENT);

        if (attrSet == null)
            return;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrSet, R.styleable.HtmlView, 0, 0);

        String htmlFile = typedArray.getString(R.styleable.HtmlView_htmlFile);
        typedArray.recycle();
        this.setHtmlFileFromAssets(htmlFile);
    }

    void setHtmlFileFromAssets(String fileName) {
        this.loadUrl("file:///android_asset/en/" + fileName);
    }
}
