/*
 * Re-encodes a picture as a JPEG small enough to upload, compressing entirely in memory and
 * writing the file once at the end.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks the player's pictures before they are uploaded.
 */
public class BitmapHelper {

    /**
     * Writes src to dst as a JPEG of at most maxSizeMb megabytes, lowering the quality step by step.
     * A file that is no picture, or that cannot be written, is handed back as src.
     */
    public static File compressImage(Context context, File src, File dst, int maxSizeMb) {
        // The image is decoded at full resolution; only the quality is lowered, never the
        // dimensions.
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath());
        if (bitmap == null) {
            return src;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        // Quality steps 90, 80, … down to 10; if even 10 exceeds the limit, that last encoding is
        // written anyway. With maxSizeMb 1 the limit is 1048576 bytes.
        while (jpeg.size() > maxSizeMb * 1024 * 1024 && quality > 10) {
            quality -= 10;
            jpeg.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        }
        // Recycled before writing, because only the encoded bytes are needed from here on.
        bitmap.recycle();
        try (FileOutputStream out = new FileOutputStream(dst)) {
            jpeg.writeTo(out);
            return dst;
        } catch (IOException e) {
            return src;
        }
    }
}
