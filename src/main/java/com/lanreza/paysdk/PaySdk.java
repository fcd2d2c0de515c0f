/*
 * Static entry point that stores the host application and keeps a list of pay adapters. init must
 * run first: it returns without effect on a null application, initialises AppUtils with the
 * application context, registers the India adapter, then calls init on every registered adapter,
 * including any registered earlier.
 */
package com.lanreza.paysdk;

import android.app.Application;

import app.pay.core.util.AppUtils;
import app.util.Logger;
import com.lanreza.paysdk.pay.PayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付 SDK
 *
 */
public class PaySdk {

    public static final Logger.Tag logger = new Logger.Tag("PaySdk");

    public static Application application;

    /**
     * Insertion-ordered and without duplicates, because registerAdapter checks contains before
     * adding.
     */
    public static List<PayAdapter> adapters = new ArrayList<>();

    public static Application getApplication() {
        return application;
    }

    /**
     * 初始化sdk<br/>
     * 在application 中调用
     *
     * @param app application 对象
     */
    public static void init(Application app) {
        if (app == null) {
            return;
        }
        application = app;
        AppUtils.init(application.getApplicationContext());
        registerAdapter(new IndiaPayAdapter()); //注册印度支付通道
        for (PayAdapter adapter: adapters) {
            Logger.info(logger, "support adapter:" + adapter);
            adapter.init(application);
        }
    }

    /**
     * 注册支付适配器
     *
     * @param adapter 支付适配器
     */
    public static void registerAdapter(PayAdapter adapter) {
        // Null adapters are ignored, and an adapter already in the list is not added twice.
        if (adapter == null) return;
        if (!adapters.contains(adapter)) {
            adapters.add(adapter);
        }
    }

    /**
     * 支持的适配器
     *
     * @return 支付适配器集合
     */
    public static List<PayAdapter> getAdapters() {
        // Returns a copy, so callers cannot change the registered list.
        return new ArrayList<>(adapters);
    }
}
