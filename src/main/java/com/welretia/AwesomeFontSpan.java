/*
 * Every time the paint is measured or drawn, this span swaps in the typeface that
 * FontAwesome.create returns. The typeface is made once, in the constructor.
 */
package com.welretia;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the text it spans in the Font Awesome typeface.
 */
class AwesomeFontSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    AwesomeFontSpan(Context context) {
        typeface = FontAwesome.create(context);
    }

    /**
     * Measuring and drawing both set the typeface, so the widths used for layout match the glyphs
     * drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
