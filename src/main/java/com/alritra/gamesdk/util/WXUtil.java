/*
 * Encodes bitmaps as PNG bytes and shrinks them step by step under a byte budget.
 */
package com.alritra.gamesdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXUtil {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the bytes; recycling comes
        // after, once the bytes are written.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * The bitmap itself when its bytes are at most maxKb KB, else a copy scaled down, aspect ratio
     * kept, until they are.
     */
    public static Bitmap getZoomImage(Bitmap bmp, int maxKb) {
        Bitmap zoomed = bmp;
        double scale = 1;
        while (bmpToByteArray(zoomed, false).length > maxKb * 1024) {
            scale *= 0.8;
            // Each pass scales the original, not the last copy, by a further 0.8: 1000x800 becomes
            // 800x640, then 640x512. Math.max keeps each side at least 1.
            zoomed = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
                    Math.max(1, (int) (bmp.getHeight() * scale)), true);
        }
        return zoomed;
    }
}
