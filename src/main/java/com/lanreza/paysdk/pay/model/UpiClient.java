/*
 * One UPI app row: its package name, a label used as the row name, and an icon, all fixed at
 * construction.
 */
package com.lanreza.paysdk.pay.model;

import android.graphics.drawable.Drawable;

/**
 * An installed UPI app.
 */
public class UpiClient extends HeaderListData {
    public final String packageName;
    public final Drawable icon;

    public UpiClient(String packageName, String name, Drawable icon) {
        super(name);
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
