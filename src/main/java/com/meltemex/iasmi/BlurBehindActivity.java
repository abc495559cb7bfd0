/*
 * Keeps a blurred snapshot of chosen views so a drawable can paint it behind a dialog. Setting the
 * content view registers the content view, and each later layout of a registered view copies its
 * drawing cache. A background task blurs the copy, and the main thread stores the result keyed by
 * view id. The activity records itself with the application on resume, which is how
 * BlurBehindDrawable finds it, and removes that record when it finishes or is destroyed.
 */
package com.meltemex.iasmi;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("Registered")
public class BlurBehindActivity extends FragmentActivity {

    /**
     * Holds the newest blurred bitmap for each registered id. It is created in onCreate, and blur
     * results written later depend on it.
     */
    private BitmapSparseArray blurBehindCache;
    /**
     * The most recently started blur; each layout change replaces it.
     */
    private UpdaterTask updater = new UpdaterTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blurBehindCache = new BitmapSparseArray();
    }

    @Override
    public void setContentView(@LayoutRes int resId) {
        super.setContentView(resId);
        addToBlurBehindCache(android.R.id.content);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        addToBlurBehindCache(android.R.id.content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCustomApplication().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // A finishing activity lets go of the application's pointer now; one that only goes to the
        // background keeps it until destroyed. It is cleared only while it still refers to this
        // activity, so a newer resumed activity stays registered.
        if (isFinishing())
            clearActivityReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearActivityReferences();
        super.onDestroy();
    }

    /**
     * The id must name the content view or a view inside it, since the lookup searches only under
     * the content view. The listener fires after every layout of that view, so each resize or
     * re-layout triggers a new snapshot and blur.
     */
    public void addToBlurBehindCache(@IdRes final int id) {
        View view = getView(id);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                cacheBitmap(id, v);
            }
        });
    }

    /**
     * Synchronized together with getBlurBehindImage; a new bitmap for the same id replaces the old
     * one.
     */
    private synchronized void addToCache(Integer position, Bitmap bitmap) {
        blurBehindCache.put(position, bitmap);
    }

    /**
     * The drawing cache is switched on at first use and left on. A copy is returned so a later
     * rebuild of the cache cannot change the bitmap being blurred.
     */
    private Bitmap getBackBitmap(View view) {
        if(!view.isDrawingCacheEnabled()) {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
        }

        Bitmap bitmap = view.getDrawingCache();
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private void cacheBitmap(int position, View view) {
        UpdaterData data = new UpdaterData(position, getBackBitmap(view), this);
        // Cancelling the previous task keeps its older result out of the cache, because a
        // cancelled AsyncTask does not call onPostExecute.
        updater.cancel(true);
        updater = new UpdaterTask();
        updater.execute(data);
    }

    private void clearActivityReferences() {
        if(equals(getCustomApplication().getCurrentActivity())) {
            getCustomApplication().setCurrentActivity(null);
        }
    }

    private BlurBehindApplication getCustomApplication() {
        return (BlurBehindApplication) getApplication();
    }

    private View getView(@IdRes int id) {
        return getLayout().findViewById(id);
    }

    private ViewGroup getLayout() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    public synchronized Bitmap getBlurBehindImage(@IdRes int id) {
        // Returns null until the first blur for the id has finished.
        if(blurBehindCache.indexOfKey(id) != -1) {
            return blurBehindCache.get(id);
        }
        return null;
    }

    private static class UpdaterTask extends AsyncTask<UpdaterData, Void, UpdaterData> {
        @Override
        protected UpdaterData doInBackground(UpdaterData... params) {
            UpdaterData data = params[0];
            Bitmap source = data.source;
            // Blurs at radius 25 off the main thread; onPostExecute then stores the result on the
            // main thread.
            data.setBlurred(BlurFilter.blur(data.activity, source, 25));
            return data;
        }

        @Override
        protected void onPostExecute(UpdaterData data) {
            data.addToCache();
        }
    }

    /**
     * Carries the id, the snapshot and the owning activity into the background task, and the
     * blurred bitmap back out.
     */
    private static class UpdaterData {
        int id;
        Bitmap blurred;
        Bitmap source;
        BlurBehindActivity activity;

        UpdaterData(int id, Bitmap source, BlurBehindActivity activity) {
            this.activity = activity;
            this.id = id;
            this.source = source;
        }

        void addToCache() {
            activity.addToCache(id, blurred);
        }

        void setBlurred(Bitmap blurred) {
            this.blurred = blurred;
        }
    }
}
