package com.meltemex.iasmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.FloatRange;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Blurs bitmaps in place with a RenderScript intrinsic and shares one RenderScript context across
 * threads.
 */
public class BlurFilter {

    private static final AtomicReference<RenderScript> renderScript = new AtomicReference<>();

    /**
     * The result is written back into bitmap, which is then returned; a bitmap in another config
     * than ARGB_8888 is blurred in an ARGB_8888 copy, which is returned instead. A null or recycled
     * bitmap returns null. The radius is annotated as 0 to 25.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, @FloatRange(from = 0f, to = 25f) float radius) {
        if (bitmap != null && !bitmap.isRecycled()) {
            RenderScript rs = renderScript.get();

            if (rs == null) {
                rs = RenderScript.create(context);

                // Another thread stored its instance first: drop ours and use the shared one
                if (!renderScript.compareAndSet(null, rs) && rs != null) {
                    rs.destroy();
                    rs = renderScript.get();
                }
            }

            // The intrinsic works on U8_4 data, so bitmaps in any other config are first copied to
            // ARGB_8888.
            Bitmap target = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Allocation inAlloc = Allocation.createFromBitmap(rs, target);
            Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blurScript.setRadius(radius);
            blurScript.setInput(inAlloc);
            blurScript.forEach(outAlloc);
            outAlloc.copyTo(target);
            // The shared RenderScript context stays; this call's own objects are released.
            inAlloc.destroy();
            outAlloc.destroy();
            blurScript.destroy();

            return target;
        }

        return null;
    }
}
