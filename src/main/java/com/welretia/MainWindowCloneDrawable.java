/*
 * Renders an offscreen copy of the main_window layout at full display size into a bitmap and then
 * blurs it, for use as a Drawable. generateCache draws the layout on the calling thread, then an
 * AsyncBitmapBlur replaces the bitmap with its blurred version in the background and asks the
 * drawable's callback to redraw. Until a bitmap exists, draw paints nothing; between the two steps
 * it paints the unblurred copy.
 */
package com.welretia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.meltemex.iasmi.BlurFilter;

/**
 * Clone the MainActivity pretty UI as a blurred Drawable.
 */

class MainWindowCloneDrawable extends Drawable {
    private Context context;
    private final Paint paint = new Paint();
    private final LayoutInflater inflater;
    private Bitmap background;

    /**
     * Blurs off the main thread and invalidates back on it. When the drawable has no callback set,
     * nothing triggers the redraw.
     */
    private static class AsyncBitmapBlur extends AsyncTask<MainWindowCloneDrawable, Void, MainWindowCloneDrawable>
    {
        @Override
        protected MainWindowCloneDrawable doInBackground(MainWindowCloneDrawable... backgrounds) {
        backgrounds[0].blurBackground();
        return backgrounds[0];
        }

        @Override
        protected void onPostExecute(MainWindowCloneDrawable drawable) {
        Drawable.Callback callback = drawable.getCallback();
        if (callback != null)
            callback.invalidateDrawable(drawable);
        }
    }

    MainWindowCloneDrawable(Context context, LayoutInflater inflater) {
        this.inflater = inflater;
        this.context = context;
    }

    /**
     * No way, no magic, so I can do nothing.
     * @param colorFilter The color filter.
     */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (background == null)
            return;
        // The bitmap is drawn at its own pixel size from the top-left corner, whatever the
        // drawable's bounds are.
        canvas.drawBitmap(background, 0, 0, paint);
    }

    /**
     * @return the opaque flag.
     */
    @Override
    public int getOpacity() {
        // Reported as opaque, while alpha and color filters are ignored.
        return PixelFormat.OPAQUE;
    }

    /**
     * The alpha value is ignored.
     * @param i The alpha value.
     */
    @Override
    public void setAlpha(int i) {
    }

    private void blurBackground() {
        // A radius of 25 is passed to BlurFilter.blur, whose returned bitmap replaces background.
        final float radius = 25.0F;
        background = BlurFilter.blur(context, background, radius);
    }

    /**
     * The history list gets an empty NumberListAdapter, so it shows 30 blank slots. The measure
     * with AT_MOST and the layout at w by h must run before draw can paint the views.
     */
    private View renderView(int w, int h) {
        RelativeLayout parent = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);

        parent.setLayoutParams(params);
        inflater.inflate(R.layout.main_window, parent, true);
        RecyclerView history = (RecyclerView) parent.findViewById(R.id.main_window_history);
        history.setAdapter(new NumberListAdapter());
        parent.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                       View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        parent.layout(0, 0, w, h);
        return parent;
    }

    private void createBackground(Context context) {
        this.context = context;

        // The context must be an Activity, since its window manager supplies the display size; any
        // other context fails this cast.
        Activity activity = (Activity) context;
        WindowManager winman = activity.getWindowManager();
        Display display = winman.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        View clone = renderView(width, height);

        background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        clone.draw(canvas);
    }

    /**
     * Call with an Activity context on the main thread. The blur finishes later, and draw shows it
     * once the callback invalidates.
     */
    void generateCache(Context context) {
        createBackground(context);
        new AsyncBitmapBlur().execute(this);
    }
}
