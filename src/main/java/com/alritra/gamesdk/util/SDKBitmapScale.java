/*
 * Scales with filtering on; a 400x200 bitmap scaled to 100x100 shrinks its width four times and
 * its height twice.
 */
package com.alritra.gamesdk.util;

import android.graphics.Bitmap;

public class SDKBitmapScale {

    /**
     * The bitmap scaled to exactly w x h, whatever its aspect ratio.
     */
    public static Bitmap scaleImg(Bitmap bmp, int w, int h) {
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }
}
