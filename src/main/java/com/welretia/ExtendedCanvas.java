/*
 * Canvas subclass exposing the empty and the bitmap-backed constructors, with no added behaviour.
 */
package com.welretia;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class ExtendedCanvas extends Canvas {
    ExtendedCanvas() {
        super();
    }

    ExtendedCanvas(Bitmap bitmap) {
        super(bitmap);
    }
}
