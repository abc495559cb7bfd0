/*
 * Square view that draws a roulette wheel, spins it half a turn while shrinking it away, and then
 * reports completion. The wheel art is painted once into a cached bitmap on the first draw. After
 * that, onDraw only rotates the bitmap by startAngle and scales it, together with the center
 * image, by zoom. start() runs a zoom animator and a spin animator together. The spin animator
 * calls the listener without a null check, so the listener has to be set before start().
 */
package com.welretia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

final class AnimationRouletteView extends View {
    /**
     * Pocket order around a single-zero wheel. With 37 entries each slice spans 360/37, about 9.73
     * degrees. The array index decides the color in drawNumbers.
     */
    private final int numbers[] = {
            0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13,
            36, 11, 30, 8, 23, 10, 5, 24, 16, 33, 1, 20,
            14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26};
    private Paint paint;
    private Path path;
    private RectF arcRect;
    private float startAngle;
    private Paint.FontMetrics fontMetrics;

    private Drawable drawable;
    /**
     * Scale factor that is 1 at rest and falls to 0. Below 0.1 the wheel is no longer drawn.
     */
    private float zoom;
    private Bitmap bitmap = null;
    private AnimationDoneListener animationDoneListener;

    public AnimationRouletteView(Context context) {
        super(context);
        construct();
    }

    public AnimationRouletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct();
    }

    public AnimationRouletteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Keeps the smaller side for both dimensions, so a 1080 by 1600 size gives 1080 by 1080.
        // The spec modes are ignored.
        if (width > height)
            width = height;

        setMeasuredDimension(width, width);
    }

    private void construct() {
        startAngle = 0;
        paint = new Paint();
        path = new Path();
        fontMetrics = new Paint.FontMetrics();
        arcRect = new RectF();
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.monkey);
        zoom = 1.0f;
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    void setAnimationDoneListener(AnimationDoneListener animationDoneListener) {
        this.animationDoneListener = animationDoneListener;
    }

    private void installZoomAnimation() {
        // Runs from the current zoom, normally 1, down to 0 in 1500 ms. At this linear rate zoom
        // passes 0.1 at 1350 ms, after which onDraw skips the wheel.
        ValueAnimator animator = ValueAnimator.ofFloat(zoom, 0.0f);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoom = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        animator.start();
    }

    private void installSpinAnimation() {
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 360.f);
        animator.setDuration(4000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                // The animator runs from 0 to 360 over 4000 ms, linearly and repeating. This check
                // cancels it once the angle reaches 180, about 2000 ms in, and reports done. By
                // then zoom reached 0 at 1500 ms.
                if (startAngle >= 180) {
                    animator.cancel();
                    animationDoneListener.done();
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animationDoneListener.started();
            }
        });
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        if (width > height)
            width = height;

        width /= 2.0f;
        // Moves everything up as zoom shrinks, by half the radius times (1 - zoom). With radius
        // 500, zoom 0.5 shifts by -125 and zoom 0 by -250.
        float shift = -((1 - zoom) * width / 2);
        canvas.translate(0, shift);

        if (zoom > 0.1) {
            if (bitmap == null)
                createBitmap(width);

            canvas.save();
            // Scales and rotates about the wheel center: the origin moves there, the transform is
            // applied, and the origin moves back so the bitmap's top-left sits at 0,0.
            canvas.translate(width, width);
            canvas.scale(zoom, zoom);
            canvas.rotate(startAngle);
            canvas.translate(-width, -width);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();

            int border = (int) (0.25f * width);
            canvas.save();
            canvas.translate(width, width);
            canvas.scale(zoom, zoom);
            canvas.translate(-width, -width);
            drawable.setBounds(border, border, getWidth() - border, getHeight() - border);
            drawable.draw(canvas);
            canvas.restore();
        }

        {
            paint.setStyle(Paint.Style.FILL);
            // The white disc grows opaque as zoom falls, while its radius shrinks with the same
            // scale. Zoom 1 gives alpha 0 and zoom 0.5 gives 127.
            float alpha = (1 - zoom);
            paint.setARGB((int) (255 * alpha), 255, 255, 255);
            canvas.save();
            canvas.translate(width, width);
            canvas.scale(zoom, zoom);
            canvas.rotate(startAngle);
            canvas.drawCircle(0, 0, width, paint);
            canvas.restore();
            paint.setAlpha(255);
        }

    }

    private void createBitmap(float width) {
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new ExtendedCanvas();
        canvas.setBitmap(bitmap);
        canvas.save();
        canvas.translate(width, width);
        // The cached art takes the zoom of the first draw, normally 1. So the radius here is
        // usually half the shorter side.
        width *= zoom;
        // With radius 500, the numbers span 100 to 500 and the wood slices reach 350. The shadow
        // rings run from 400 to 300 and from 350 to about 263.
        float innerRadius = 0.2f * width;
        float outerRadius = width;
        final float numberOfDivisions = numbers.length;
        final float sweepAngle = 360.0f / numberOfDivisions;
        drawNumbers(canvas, innerRadius, outerRadius, sweepAngle);
        drawSlitShadow(canvas, width);
        drawWoodSlices(canvas, innerRadius, outerRadius);
    }

    private void drawSlitShadow(Canvas canvas, float width) {
        float strokeWidth = getThinStrokeWidth();
        canvas.save();
        int alpha = 120;
        int innerAlpha = 120;
        // Rings step inward by half a stroke width. Alpha is divided by 1.25 per ring with int
        // truncation: 120, 96, 76, 60, 48 and so on.
        for (float f = width * 0.8f; f > width * 0.8f * 0.75f; f -= strokeWidth / 2) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setARGB(alpha, 0, 0, 0);
            alpha /= 1.25f;
            canvas.drawCircle(0, 0, f, paint);
        }
        for (float f = width * 0.7f; f > width * 0.7f * 0.75f; f -= strokeWidth / 2) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setARGB(innerAlpha, 0, 0, 0);
            innerAlpha /= 1.25f;
            canvas.drawCircle(0, 0, f, paint);
        }
        paint.setARGB(255, 0, 0, 0);
        canvas.restore();
    }

    private void drawWoodSlices(Canvas canvas, float innerRadius, float outerRadius) {
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.wood);
        BitmapShader patternBMPshader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        path.reset();
        path.moveTo(0, 0);
        path.lineTo(innerRadius, 0);
        float r = outerRadius * 0.7f;
        arcRect.set(-r, -r, r, r);
        // arcTo joins (innerRadius, 0) to the arc start with a straight line, so the closed path
        // is a 30 degree wedge from the center to 0.7 of the outer radius.
        path.arcTo(arcRect, 0, 30);
        path.close();

        int cnt = 12;
        while (--cnt >= 0) {
            canvas.rotate(30);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(patternBMPshader);
            canvas.drawPath(path, paint);
            paint.setStrokeWidth(getThinStrokeWidth());
            paint.setARGB(180, 255, 255, 255);
            paint.setStyle(Paint.Style.STROKE);
            // Clearing the shader keeps the wood texture out of the outline and out of later draws
            // with this shared Paint.
            paint.setShader(null);
            canvas.drawPath(path, paint);
            paint.setARGB(255, 0, 0, 0);
        }
        // Pops the save made in createBitmap, so the two calls must stay paired.
        canvas.restore();
    }

    private float getThinStrokeWidth() {
        return getResources().getDimension(R.dimen.roulette_slice_separator_width);
    }


    private void drawNumbers(Canvas canvas, float innerRadius, float outerRadius, float sweepAngle) {

        canvas.save();

        paint.setAntiAlias(true);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(innerRadius, 0);
        arcRect.set(-outerRadius, -outerRadius, outerRadius, outerRadius);
        path.arcTo(arcRect, 0, sweepAngle);
        path.close();

        // Text size is 3/7 of the inner radius, about 42.9 px for an inner radius of 100.
        paint.setTextSize(3.0f * innerRadius / 7.0f);
        for (int loop = 0; loop < numbers.length; ++loop) {
            float startAngle = sweepAngle * loop;

            String s = String.format(Locale.getDefault(), "%d", numbers[loop]);
            canvas.save();
            canvas.rotate(startAngle + sweepAngle);
            // Index 0 is green, other even indices are dark and odd ones red. The color goes by
            // position in the array, not by the number shown.
            if (loop == 0)
                paint.setARGB(255, 20, 140, 30);
            else if (loop % 2 == 0)
                paint.setARGB(255, 30, 30, 30);
            else
                paint.setARGB(255, 210, 20, 30);
            canvas.drawPath(path, paint);
            canvas.restore();

            {
                canvas.save();
                paint.getFontMetrics(fontMetrics);
                float height = 1 + fontMetrics.bottom - fontMetrics.top;
                canvas.rotate(startAngle + (sweepAngle * 1.5f) - (30.0f * paint.measureText(s) / outerRadius));
                // Pushes the label out to the outer radius minus half of (innerRadius + height/2).
                // With outer 500, inner 100 and height 50 that is 437.5.
                canvas.translate(outerRadius - (innerRadius + (height / 2)) / 2, 0);
                canvas.rotate(90);
                paint.setARGB(255, 255, 255, 255);
                canvas.drawText(s, 0, 0, paint);
                canvas.restore();
            }
        }

        canvas.restore();
    }

    public void start() {
        // Posted so both animators are created and started on the view's UI thread, spin before
        // zoom.
        post(new Runnable() {
            @Override
            public void run() {
                installSpinAnimation();
                installZoomAnimation();
            }
        });
    }

    interface AnimationDoneListener {
        void done();
        void started();
    }
}
