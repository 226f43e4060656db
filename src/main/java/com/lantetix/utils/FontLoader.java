/*
 * Loads the Roboto Regular font from app assets, building a new Typeface on each getTypeface call.
 */
package com.lantetix.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
    private Typeface typeface;
    private Context context;

    public FontLoader(Context context) {
        this.context = context;
    }

    public Typeface getTypeface() {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        return typeface;
    }
}
