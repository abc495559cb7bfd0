/*
 * A SparseArray specialised to Bitmap values, keyed by int view ids.
 */
package com.meltemex.iasmi;

import android.graphics.Bitmap;
import android.util.SparseArray;

class BitmapSparseArray extends SparseArray<Bitmap> {}
