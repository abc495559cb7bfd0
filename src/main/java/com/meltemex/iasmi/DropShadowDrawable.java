/*
 * Paints a soft shadow around the edges of its bounds, then blurs it. The first instance renders
 * three radius-sized gradient tiles into bitmap shaders shared by all instances: a radial tile for
 * corners, plus a vertical and a horizontal tile for the sides. These tiles use the first
 * instance's radius. Each draw then builds a bounds-sized bitmap, paints the four rotated corners
 * and four edge strips into it, blurs it at radius 15, and draws it at the bounds' corner.
 */
package com.meltemex.iasmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DropShadowDrawable extends Drawable {

    /**
     * Static and unsynchronized; set once the shared tiles have been built.
     */
    private static boolean initialized = false;
    private static final Shader[] shaders = new Shader[3];
    private static final RectF[] sides = new RectF[]{
        new RectF(), new RectF()
    };
    /**
     * Each entry holds a corner as a fraction of the bounds and a rotation. The rotation turns the
     * corner square back inside the bounds; for example, (1, 0) rotated 90° covers x from width
     * minus side to width, and y from 0 to side.
     */
    private static final Coordinate[] corners = new Coordinate[]{
        new Coordinate(0,0,0),
        new Coordinate(1,0,90),
        new Coordinate(1,1,180),
        new Coordinate(0,1,270)
    };

    private final Paint paint;
    private final float radius;
    private Context context;
    private final Canvas specialCanvas;
    private final float borderRadius;

    public DropShadowDrawable(Context context, float borderRadius, float radius) {
        this.context = context;
        this.radius = radius;
        this.borderRadius = borderRadius;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        specialCanvas = new Canvas();

        if(!initialized) {
            final RectF rect = new RectF(0, 0, radius, radius);
            final GradientSpecs specs = new GradientSpecs();
            // The radial centre is the tile's bottom-right point, so the darkest part sits toward
            // the inside of the drawable after rotation. The linear tiles run from the inner edge
            // at radius out to 0.
            shaders[0] = new RadialGradient(rect.right, rect.bottom, radius, specs.colors, specs.points, Shader.TileMode.CLAMP);
            shaders[1] = new LinearGradient(0, radius, 0, 0, specs.colors, specs.points, Shader.TileMode.CLAMP);
            shaders[2] = new LinearGradient(radius, 0, 0, 0, specs.colors, specs.points, Shader.TileMode.CLAMP);
            final TileMode2D[] tileModes = new TileMode2D[]{
                new TileMode2D(Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
                new TileMode2D(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP),
                new TileMode2D(Shader.TileMode.CLAMP, Shader.TileMode.REPEAT)
            };
            for(int i = 0; i < shaders.length; i++) {
                Bitmap bitmap = Bitmap.createBitmap((int) radius, (int) radius, Bitmap.Config.ARGB_8888);
                specialCanvas.setBitmap(bitmap);
                paint.setShader(shaders[i]);
                specialCanvas.drawRect(rect, paint);
                // Clamp holds the tile's edge pixels beyond its size. Repeat lets the top tile
                // stretch along x and the left tile along y.
                shaders[i] = new BitmapShader(bitmap, tileModes[i].x, tileModes[i].y);
            }

            initialized = true;
        }
    }

    private void makeCache(@NonNull Canvas canvas, Rect bounds) {
        final float doubleBorderRadius = borderRadius * 2.0f;
        // Example: a radius of 20 and a border radius of 8 give corner squares 36 px wide. Past 20
        // px, clamping extends the tile's last pixels.
        final float squareRadius = radius + doubleBorderRadius;

        paint.setShader(shaders[0]);

        for (Coordinate corner : corners) {
            final float x = corner.x * bounds.right;
            final float y = corner.y * bounds.bottom;

            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(corner.angle);
            canvas.drawRect(0, 0, squareRadius, squareRadius, paint);
            canvas.restore();
        }

        // The top strip runs between the corner squares, and the left strip runs down between
        // them.
        sides[0].set(squareRadius, 0, bounds.right - squareRadius, squareRadius);
        sides[1].set(0, squareRadius, squareRadius, bounds.bottom - squareRadius);

        for(int i = 0; i < sides.length; i++) {
            paint.setShader(shaders[i + 1]);
            canvas.drawRect(sides[i], paint);

            canvas.save();
            // Rotating 180° about the bottom-right corner maps the top strip onto the bottom edge
            // and the left strip onto the right edge.
            canvas.translate(bounds.right, bounds.bottom);
            canvas.rotate(180);
            canvas.drawRect(sides[i], paint);
            canvas.restore();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();
        // A fresh bitmap the size of the bounds is allocated on every draw.
        final Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);

        specialCanvas.setBitmap(bitmap);
        // The bitmap starts at the bounds' top-left corner, and is drawn back there.
        makeCache(specialCanvas, new Rect(0, 0, bounds.width(), bounds.height()));

        // The blur writes into the ARGB_8888 bitmap and returns it.
        final Bitmap blurred = BlurFilter.blur(context, bitmap, 15f);

        canvas.drawBitmap(blurred, bounds.left, bounds.top, paint);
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

    private static class GradientSpecs {
        final float[] points;
        final int[] colors;

        GradientSpecs() {
            this.points = new float[8];
            this.colors = new int[points.length];

            for(int i = 0; i < colors.length; i++) {
                // Eight stops at 0, 0.125, …, 0.875 with alpha 144·e^(−7.5x²): for example 144 at
                // 0, 22 at 0.5, and 0 at 0.875. Beyond the last stop, clamping keeps alpha at 0.
                int alpha = (int) getShadowAlpha(i / (double) colors.length);
                points[i] = i / (float) colors.length;
                colors[i] = Color.argb(alpha, 0x00, 0x00, 0x00);
            }
        }

        private double getShadowAlpha(double x) {
            return 144d * Math.exp(-7.5d * x * x);
        }
    }

    private static class TileMode2D {
        final Shader.TileMode x;
        final Shader.TileMode y;

        TileMode2D(Shader.TileMode x, Shader.TileMode y) {
            this.x = x;
            this.y = y;
        }
    }

    private static class Coordinate {
        final float x;
        final float y;
        final float angle;

        Coordinate(float x, float y, float angle) {
            this.x = x;
            this.y = y;
            this.angle = angle;
        }
    }
}
