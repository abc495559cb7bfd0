/*
 * Restyles a LoginButton for social sign-in: once the button is attached, it sets its height and
 * text size from dimension resources and places its text at the start, centred vertically.
 */
package com.welretia;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DimenRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

class SocialLoginButton extends LoginButton {

    public SocialLoginButton(Context context) {
        super(context);
        initialize(context, null);
    }

    public SocialLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public SocialLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Layout params exist only after the view is added to a parent, so the height is set here and
     * not in the constructors.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Resources resources = getResources();
        getLayoutParams().height = getDimen(resources, R.dimen.social_button_height);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(resources, R.dimen.social_font_size));
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(false);
    }

    /**
     * getDimension already returns pixels, which is why the text size uses COMPLEX_UNIT_PX. The
     * cast truncates, so 47.9 becomes 47.
     */
    private int getDimen(Resources resources, @DimenRes int dimen) {
        return (int) (resources.getDimension(dimen));
    }
}
