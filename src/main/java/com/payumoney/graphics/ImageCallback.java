/*
 * Lets a caller receive a downloaded bitmap, or a default one when loading fails.
 */
package com.payumoney.graphics;

import android.graphics.Bitmap;

public interface ImageCallback {
    public void onLoaded(Bitmap image);
    public void onFallback(Bitmap image);
}
