/*
 * Starts the pay SDK once per process, before any activity runs, because Application.onCreate is
 * called before activities are created.
 */
package org.cocos2dx.javascript;

import android.app.Application;

import com.lanreza.paysdk.PaySdk;

/**
 * The game app's application object: it starts the pay SDK, as PaySdk.init asks.
 */
public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PaySdk.init(this);
    }
}
