/*
 * A dialog that draws its own layered background in place of the window dim. Content is wrapped in
 * a frame padded by the default padding. On every show the decor gets three layers: a drop shadow
 * over the full bounds, the activity's blurred content clipped to a rounded rectangle, and a dim
 * drawable. The second and third layers are both inset by that same padding, so they line up with
 * the padded content.
 */
package com.meltemex.iasmi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

public class BlurBehindDialog extends AppCompatDialog {

    public BlurBehindDialog(Context context) {
        super(context);
    }

    public BlurBehindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BlurBehindDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The padding set here matches the inset of the blur and dim layers, so the content sits
     * exactly over them.
     */
    private FrameLayout createContainerLayout() {
        Context context = getContext();
        FrameLayout containerLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int padding = getPadding();
        containerLayout.setPadding(padding, padding, padding, padding);
        containerLayout.setLayoutParams(layoutParams);
        return containerLayout;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        FrameLayout containerLayout = createContainerLayout();
        // Passing attachToRoot true lets the layout's own layout params be resolved against the
        // FrameLayout.
        getLayoutInflater().inflate(layoutResID, containerLayout, true);
        super.setContentView(containerLayout, containerLayout.getLayoutParams());
    }

    @Override
    public void setContentView(View view) {
        FrameLayout containerLayout = createContainerLayout();
        containerLayout.addView(view);
        super.setContentView(containerLayout, containerLayout.getLayoutParams());
    }

    private int getPadding() {
        // The dimension is cast to int, so a value such as 12.7 px becomes 12.
        return (int) getContext().getResources().getDimension(R.dimen.default_padding);
    }

    @Override
    public void show() {
        // The background is built again on each show, so it picks up the current window and
        // resources.
        prepare();
        super.show();
    }

    private void prepare() {
        setupContentView();
    }

    private void setupContentView() {
        Window window = getWindow();

        // Without a window there is no decor to decorate, so the dialog shows with its default
        // background.
        if(window == null) return;

        View decor = window.getDecorView();
        Context context = decor.getContext();
        Resources resources = context.getResources();
        float borderRadius = resources.getDimension(R.dimen.default_border_radius);
        float r = borderRadius;
        // Path.addRoundRect reads eight values, an x and y radius for each of the four corners, so
        // one radius is repeated eight times.
        float[] borderRadiusArray = new float[] { r, r, r, r, r, r, r, r };
        int padding = getPadding();
        float blurRadius = resources.getDimension(R.dimen.blur_radius);
        BlurBehindDrawable blurBehindDrawable = getBlurBehindDrawable(decor);
        Drawable[] drawables = new Drawable[] {
                new DropShadowDrawable(getContext(), borderRadius, blurRadius),
                blurBehindDrawable,
                ContextCompat.getDrawable(context, R.drawable.dialog_dim)
        };
        blurBehindDrawable.setPadding(padding);
        blurBehindDrawable.setRadii(borderRadiusArray);
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // Layer 2 is the dim drawable; insetting it by the padding matches the rectangle
        // BlurBehindDrawable insets itself to.
        layerDrawable.setLayerInset(2, padding, padding, padding, padding);
        decor.setBackgroundDrawable(layerDrawable);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The dim amount is set to zero because the dim layer above already darkens the area.
            window.setDimAmount(0);
        }
    }

    private BlurBehindDrawable getBlurBehindDrawable(View decor) {
        return new BlurBehindDrawable(android.R.id.content, decor);
    }

}
