/*
 * A drawable that fills its bounds with black at an alpha fixed in the constructor. A series of
 * instances with rising interpolation therefore pulses between lighter and darker grey.
 */
package com.welretia;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * One frame of a loading placeholder: a grey rectangle whose shade pulses with the interpolation
 * (0 to 1).
 */
class PlaceHolderRectangleDrawable extends Drawable {
    private final Paint paint = new Paint();

    PlaceHolderRectangleDrawable(float interpolation) {
        // sin(πt) is 0 at both ends and 1 at t = 0.5, so alpha goes 48, then 112, then back to 48.
        // For example, t = 0.25 gives 48 + 64 × 0.707, truncated to 93.
        int alpha = (int) (48 + 64 * Math.sin(interpolation * Math.PI));
        paint.setARGB(alpha, 0, 0, 0);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
