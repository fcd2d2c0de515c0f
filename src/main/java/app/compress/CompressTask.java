/*
 * Compresses an image on a worker thread, then hands the result to the presenter's fragment
 * through MainThreadPoster for validation and display. Nothing runs unless a path and the
 * presenter's activity exist, and the display step is skipped when resultCallback is null or the
 * returned path is empty.
 */
package app.compress;

import android.text.TextUtils;

import app.util.MainThreadPoster;
import app.util.ImageCompressor;

public class CompressTask implements Runnable {

    public final String path;
    public final PanCardPicPresenter listener;

    @Override
    public void run() {
        if(path != null && listener.activity != null){
            // The compressed path is captured as final so the posted Runnable can read it after
            // this method returns.
            final String compressed = ImageCompressor.compress(path, listener.activity);//返回压缩的地址，失败就是原地址
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    if (listener.resultCallback != null) {
                        if (!TextUtils.isEmpty(compressed)) {
                            ((PanCardPicFragment) listener.view).validateAndShow(compressed);
                        }
                    }
                }
            });
        }
    }

    public CompressTask(PanCardPicPresenter listener, String path){
        this.listener = listener;
        this.path = path;
    }
}
