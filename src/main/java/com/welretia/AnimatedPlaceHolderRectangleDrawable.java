/*
 * Frame animation of placeholder rectangles whose interpolation steps from 0 by 0.02 while below
 * 1. That gives about 50 frames at 25 ms each, roughly 1.25 s per pass.
 */
package com.welretia;

import android.graphics.drawable.AnimationDrawable;

class AnimatedPlaceHolderRectangleDrawable extends AnimationDrawable {
    AnimatedPlaceHolderRectangleDrawable() {
        float interpolation = 0.0f;
        float increment = 1.0f / 50;
        final int duration = 25;

        while (interpolation < 1) {
            PlaceHolderRectangleDrawable spinner = new PlaceHolderRectangleDrawable(interpolation);
            addFrame(spinner, duration);
            interpolation += increment;
        }
    }
}
