/*
 * Paints the blurred snapshot cached by the current BlurBehindActivity, clipped to a rounded
 * rectangle inset from its bounds. The activity is found through the application once, then kept.
 * On every draw the snapshot is shifted by the host view's screen position, so each pixel lines up
 * with the content it covers. Nothing is drawn while no activity or bitmap is available.
 */
package com.meltemex.iasmi;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;

public class BlurBehindDrawable extends Drawable {

    private final View view;

    private final Paint paint;
    private final int[] offset;
    private final RectF rectangle;
    private final int id;

    private int padding;

    private final float[] radii;
    private final Path path;

    private BlurBehindActivity currentActivity;

    public BlurBehindDrawable(@IdRes int id, View view) {
        this.view = view;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        offset = new int[2];
        rectangle = new RectF();
        this.id = id;
        padding = 0;

        radii = new float[8];
        path = new Path();
    }

    /**
     * Returns the platform status bar height in pixels, or 0 when the platform defines no such
     * dimension, since getIdentifier returns 0 when a name is absent.
     */
    private int getOffsetTop(View view) {
        int offsetY = 0;
        int id;
        Resources resources = view.getContext().getResources();
        if((id = resources.getIdentifier("status_bar_height", "dimen", "android")) > 0){
            offsetY = resources.getDimensionPixelSize(id);
        }
        return offsetY;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // In a layout editor there is no running activity to supply a snapshot, so nothing is
        // drawn.
        if(!view.isInEditMode()) {
            performDraw(canvas);
        }
    }

    private void performDraw(@NonNull Canvas canvas) {
        view.getLocationOnScreen(offset);
        rectangle.set(getBounds());
        rectangle.inset(padding, padding);

        // After the first successful lookup the stored activity is reused, and the application is
        // not asked again.
        BlurBehindActivity activity = currentActivity != null ? currentActivity : getCurrentActivity();

        if(activity == null) {
            return;
        }

        Bitmap bitmap = activity.getBlurBehindImage(id);

        if(bitmap == null || bitmap.isRecycled()) {
            return;
        }

        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix localMatrix = new Matrix();
        // Example: a decor at screen position (100, 400) with a 72 px status bar gives a
        // translation of (-100, -328). Bitmap row 328 then lands at canvas row 0, which assumes
        // the snapshot starts just below the status bar.
        localMatrix.setTranslate(-offset[0], -offset[1] + getOffsetTop(view));

        bitmapShader.setLocalMatrix(localMatrix);

        path.reset();
        path.addRoundRect(rectangle, radii, Path.Direction.CCW);
        paint.setShader(bitmapShader);

        canvas.drawPath(path, paint);
    }

    private BlurBehindApplication getApplication() {
        return (BlurBehindApplication) view.getContext().getApplicationContext();
    }

    private BlurBehindActivity getCurrentActivity() {
        BlurBehindApplication application = getApplication();

        if(currentActivity == null) {
            currentActivity = (BlurBehindActivity) application.getCurrentActivity();
            // The lookup runs during drawing, so invalidating schedules a redraw that can use the
            // activity once it is found.
            invalidateSelf();
        }

        return currentActivity;
    }

    @Override
    public void setAlpha(int alpha) { /*ignoring*/ }

    @Override
    public void setColorFilter(ColorFilter cf) { /*ignoring*/ }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    /**
     * Each radius is stored one pixel larger; for example 8 becomes 9. Only as many entries as the
     * input holds are copied, up to the eight slots.
     */
    public void setRadii(float[] radii) {
        for (int i = 0; i < radii.length; i++) {
            this.radii[i] = radii[i] + 1;
        }
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}
