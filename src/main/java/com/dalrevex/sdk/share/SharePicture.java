/*
 * Mutable holder of the bitmap that FacebookShare posts as a photo.
 */
package com.dalrevex.sdk.share;

import android.graphics.Bitmap;

public class SharePicture {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
