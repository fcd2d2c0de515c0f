/*
 * Re-encodes a large image as JPEG at quality 90 into a cache file and returns whichever path is
 * smaller. The original path comes back for files of about 500 KB or less, a null activity, an
 * image that cannot be decoded, a failure to create or write the file, or output that is not
 * smaller than the input.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.http.CardStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressor {
    public static final Logger.Tag LOG = new Logger.Tag("CompressLocalImg");
    public static String compress(String imagePath, Activity activity) {
        float sizePre = CardStore.getFileSize(imagePath) / 1024.0f;
        Logger.debug(LOG,"compress pre size:" + sizePre);
        // images of about 500 KB or less are kept as they are
        if((double) sizePre - 500 <= 0.005 || activity == null){
            return imagePath;
        }

        BitmapFactory.Options ops = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4, halving the decoded bitmap's memory; it
        // drops alpha, which JPEG cannot store anyway.
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, ops);
        if (bitmap == null) {
            return imagePath;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

        File file = CardStore.getCacheFile(activity);

        try {
            // The same cache file is reused on every call, so an earlier result is deleted first.
            // If createNewFile returns false, the original path is returned.
            if(file.exists()){
                file.delete();
            }
            if (file.createNewFile()) {
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    baos.writeTo(outputStream);
                }
                baos.close();
                String pathAfterCompress = file.getAbsolutePath();
                float sizeAfter = CardStore.getFileSize(pathAfterCompress) / 1024.0f;
                // For example, 800 KB in and 600 KB out gives 0.75, so the compressed path is
                // returned; 900 KB out gives 1.125, so the original is kept.
                float ratio = sizeAfter / sizePre;
                Logger.debug(LOG,"compress after size:" + sizeAfter + ", radio:" + ratio);
                if(ratio >= 1){
                    return imagePath;
                }

                return pathAfterCompress;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imagePath;
    }
}
