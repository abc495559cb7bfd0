/*
 * Draws a horizontal divider: a dark translucent hairline across the vertical middle and a faint
 * light hairline one pixel below it. The view's height comes from a dimension resource.
 */
package com.welretia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

class Splitter extends View {

    private final Paint paint;

    public Splitter(Context context) {
        super(context);
        this.paint = new Paint();
    }

    public Splitter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
    }

    public Splitter(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke with the default width of zero draws one-pixel hairlines. With a height of 5,
        // integer division puts the lines at y 2 and 3.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setARGB(0x30, 0, 0, 0);

        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, this.paint);
        this.paint.setARGB(0x12, 0xff, 0xff, 0xff);
        canvas.drawLine(0, getHeight() / 2 + 1, getWidth(), getHeight() / 2 + 1, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the R.dimen._2dp value in pixels, truncated.
        setMeasuredDimension(widthMeasureSpec, (int) getResources().getDimension(R.dimen._2dp));
    }

}
