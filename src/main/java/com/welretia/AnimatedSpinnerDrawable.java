/*
 * Frame animation of spinner drawings whose interpolation steps from 0 by 0.02 while below 1. That
 * gives about 50 frames at 50 ms each, roughly 2.5 s per pass.
 */
package com.welretia;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

class AnimatedSpinnerDrawable extends AnimationDrawable {

    AnimatedSpinnerDrawable(Context context) {
        float interpolation = 0.0f;
        float increment = 1.0f / 50;
        final int duration = 50;
        while (interpolation < 1) {
            SpinnerDrawable spinner = new SpinnerDrawable(context, interpolation);
            addFrame(spinner, duration);
            interpolation += increment;
        }
    }
}
