/*
 * Holds an activity and public listener, file and mode fields; the constructor sets only the
 * activity, and the rest are assigned directly.
 */
package app.util;

import android.app.Activity;
import android.net.Uri;

import java.io.File;

public class PhotoRequest {

    public Activity activity;
    public PhotoListener listener;
    public File file;
    public int mode;

    public interface PhotoListener {
        void onPhotoResult(Uri uri);
    }

    public PhotoRequest(Activity activity) {
        this.activity = activity;
    }
}
