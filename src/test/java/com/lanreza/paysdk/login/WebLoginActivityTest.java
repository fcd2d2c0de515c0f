/*
 * Checks the web login screen under Robolectric: WebLoginActivity.startLogin from a host Activity
 * opens it on a given URL. What the page reports through its JavaScript bridge, or leaving without
 * a report, reaches the PayResultListener set on PayService. The listener records each call as
 * isSuccess:message or finished, so each test can assert that exactly one notice arrives per
 * screen.
 */
package com.lanreza.paysdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.pay.sdk.login.JsBridge;

import com.lanreza.paysdk.PayResultListener;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** P11: the host opens the web login; the page's report reaches the host's PayResultListener. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginActivityTest {
    final List<String> heard = new ArrayList<>();
    Activity host;

    @Before
    public void setUp() {
        PayService.getInstance().setResultListener(new PayResultListener() {
            @Override
            public void onResult(String isSuccess, String message) {
                heard.add(isSuccess + ":" + message);
            }

            @Override
            public void onFinished() {
                heard.add("finished");
            }
        });
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The intent is taken from the host after idling the main looper, checked to target
     * WebLoginActivity, and used to build the screen through its full setup.
     */
    ActivityController<WebLoginActivity> openLogin(String url) {
        WebLoginActivity.startLogin(host, url);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WebLoginActivity.class, started).setup();
    }

    @Test
    public void thePagesLoginResultReachesTheHost() {
        ActivityController<WebLoginActivity> login = openLogin("http://127.0.0.1:8001/login");
        WebView page = login.get().webView;
        assertEquals("http://127.0.0.1:8001/login", shadowOf(page).getLastLoadedUrl());
        // the page takes no plain-http content into it
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // The page calls its bridge as window.vdmLoginJs.onLoginResult("true", "token-1").
        ((JsBridge) shadowOf(page).getJavascriptInterface("vdmLoginJs")).onLoginResult("true", "token-1");
        // Idling runs the work the bridge call posts, after which the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.get().isFinishing());
        // After destroy the host has heard only the login result; no finished notice follows it.
        login.destroy();
        assertEquals(List.of("true:token-1"), heard);
    }

    @Test
    public void leavingWithoutAResultTellsTheHostItFinished() {
        ActivityController<WebLoginActivity> login = openLogin("http://127.0.0.1:8001/login");
        // The back icon leaves with no result, which after destroy reaches the host as finished
        // alone.
        login.get().findViewById(R.id.back_ic).performClick();
        assertTrue(login.get().isFinishing());
        login.destroy();
        assertEquals(List.of("finished"), heard);
    }
}
