package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {

    @Test
    public void deviceFacts() {
        Robolectric.buildActivity(AppActivity.class).setup();
        String id = DeviceHelper.getDeviceId();
        assertEquals(40, id.length());
        assertEquals(id, DeviceHelper.getDeviceId());
        assertEquals(10030, DeviceHelper.getChannel());
        assertEquals("com.relishgame.android.v", DeviceHelper.getPackageName());
        assertFalse(DeviceHelper.isAppInstalled("net.one97.paytm"));
        assertTrue(DeviceHelper.isAppInstalled("com.relishgame.android.v"));
        assertFalse(DeviceHelper.isRoot());
    }
}
