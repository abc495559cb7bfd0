/*
 * Custom view that fills its area with a set color and draws a centered progress bar, with a
 * loading label and a percentage above it, mirrored for right-to-left locales. setProgress
 * animates the shown value from its current position to the new target over 350 ms with the sine
 * ease-out interpolator, redrawing on each frame. When an animation lands on 100, the registered
 * OnLoadingFinishedListener is called on a later main-thread turn. The owning activity sets the
 * color and the listener, and each draw reads the color.
 */
package com.welretia;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

final class WebActivityProgressView extends View {
    interface OnLoadingFinishedListener {
        void finished();
    }

    private Rect rect;
    private Paint paint;
    private ValueAnimator animator;
    private int color;
    /**
     * Value currently drawn, from 0 to 100. The animator updates it on every frame; it is never
     * set directly.
     */
    private int progress;
    private OnLoadingFinishedListener onLoadingFinishedListener;

    public WebActivityProgressView(Context context) {
        super(context);
        initialize();
    }

    public WebActivityProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public WebActivityProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new Rect();

        this.animator = new ValueAnimator();
        this.animator.setDuration(350);
        this.animator.setTarget(this);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                invalidate();

                // An int animation ends exactly on its target, so any animation to 100 triggers
                // this on its last frame. Each setProgress(100) triggers it again. The listener
                // must be set before then.
                if (progress == 100 && animation.getAnimatedFraction() == 1f) {
                    completed();
                }
            }

            private void completed() {
                // Posting defers the callback until the current animation frame has finished, so
                // the listener runs outside the animator's update.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadingFinishedListener.finished();
                    }
                });
            }
        });
        // Layout editors show a partly filled bar at 30 so the preview is visible; at run time the
        // bar starts empty.
        progress = isInEditMode() ? 30 : 0;
        animator.setInterpolator(Util.getSinInterpolator());
    }

    /**
     * Animates from the value currently drawn, so an interrupted animation continues smoothly: if
     * the bar is at 55 while heading to 70, setProgress(90) animates from 55 to 90. Cancelling
     * first stops the old animation from overwriting progress.
     */
    void setProgress(int progress) {
        if (animator.isRunning()) {
            animator.cancel();
        }

        animator.setIntValues(this.progress, progress);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getDrawingRect includes scroll offsets. The whole view is filled with the background
        // color before anything else is drawn.
        getDrawingRect(rect);

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);

        canvas.save();
        final Resources resources = getResources();
        final float heightPx = resources.getDimension(R.dimen.progress_bar_height);
        final float spacingPx = resources.getDimension(R.dimen.progress_text_margin);
        // The bar is 75% of the view width: a width of 600 gives a 450 px bar whose left edge is
        // at 75 px.
        final float widthPx = rect.width() * 0.75f;
        final float progressPercent = progress / 100f;
        // Vertically centers the block made of the bar height plus the text spacing: a height of
        // 200, a bar of 4 and spacing of 16 put the top at 100 - 10 = 90.
        final float y = rect.centerY() - ((spacingPx + heightPx) / 2);

        canvas.translate(rect.centerX() - widthPx / 2, y);
        paint.setColor(Color.WHITE);

        // LTR fills from the left edge; RTL fills the same length from the right. At 25% of 450
        // px, the fill covers 0 to 112.5 in LTR and 337.5 to 450 in RTL.
        if (!Util.isRTL())
            canvas.drawRect(0, 0, widthPx * progressPercent, heightPx, paint);
        else
            canvas.drawRect(widthPx * (1f - progressPercent), 0, widthPx, heightPx, paint);

        // A translucent black track is drawn over the full width after the fill, so it shows the
        // unfilled part and slightly dims the filled part.
        paint.setARGB(32, 0, 0, 0);
        canvas.drawRect(0, 0, widthPx, heightPx, paint);

        paint.setTextSize(resources.getDimension(R.dimen.smaller_text_size));
        // The resource text passes through format, so any percent sign in it must be escaped as
        // %%.
        final String loadingText = Util.format(getContext().getString(R.string.loading));

        // The text baseline sits spacingPx above the bar.
        canvas.translate(0, -spacingPx);
        paint.setColor(Color.WHITE);
        canvas.save();

        // The label is right-aligned in RTL, and the percentage below takes the opposite side in
        // each direction.
        if (Util.isRTL())
            canvas.translate(widthPx - paint.measureText(loadingText), 0);

        canvas.drawText(loadingText, 0, 0, paint);
        canvas.restore();

        // progress is an int, so the value is always whole: progress 25 gives "25 %", with a space
        // before the sign.
        final String percentageText = Util.format("%.0f %%", progressPercent * 100f);
        canvas.save();

        if (!Util.isRTL())
            canvas.translate(widthPx - paint.measureText(percentageText), 0);

        canvas.drawText(percentageText, 0, 0, paint);
        canvas.restore();
        // Matches the save made before the bar was drawn, returning the canvas to its untranslated
        // state.
        canvas.restore();
    }

    /**
     * Does not call invalidate, so the new color appears at the next redraw, such as the next
     * progress frame.
     */
    void setColor(int color) {
        this.color = color;
    }

    void setOnLoadingFinishedListener(OnLoadingFinishedListener onLoadingFinishedListener) {
        this.onLoadingFinishedListener = onLoadingFinishedListener;
    }
}
