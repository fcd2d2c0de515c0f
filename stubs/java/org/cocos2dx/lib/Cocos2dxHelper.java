// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: with no GL thread here, the main thread runs
// what the engine would run on its GL thread, in the order it is queued.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
