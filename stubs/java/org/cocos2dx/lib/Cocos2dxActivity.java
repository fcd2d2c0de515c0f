// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (libcocos2dx, not served by any registry).
// A plain Activity: the engine's GL view and native library are not here.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }
}
