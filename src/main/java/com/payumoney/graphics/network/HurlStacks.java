/*
 * Builds a Volley HurlStack whose URL rewriter is HostOverride.apply, so each image request's URL
 * is rewritten before the connection opens.
 */
package com.payumoney.graphics.network;

import com.android.volley.toolbox.HurlStack;

import app.http.HostOverride;

/**
 * The HTTP stack of the image queues: Volley's HurlStack, each request URL passed through the
 * paysdk.host setting.
 */
public final class HurlStacks {

    private HurlStacks() {
    }

    public static HurlStack createStack() {
        return new HurlStack(HostOverride::apply);
    }
}
