package com.welretia;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

final class FontAwesome {
    static Typeface create(Context context) {
        AssetManager assets = context.getAssets();
        return Typeface.createFromAsset(assets, "font/fontawesome-webfont.ttf");
    }
}
