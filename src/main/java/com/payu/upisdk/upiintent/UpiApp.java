/*
 * Value type for a UPI app whose identity is its package name alone. equals and hashCode ignore
 * name, icon and serverInfo, so a hash set or map keeps at most one entry per package.
 */
package com.payu.upisdk.upiintent;

import android.graphics.drawable.Drawable;

/** A UPI app: on the device (name, icon) or in the server's list (serverInfo); one per package. */
public class UpiApp {
    final String name;
    final Drawable icon;
    final String packageName;
    /**
     * Not final: StatusResponse.parse sets it after construction to the server entry's JSON text.
     */
    String serverInfo;

    public UpiApp(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UpiApp && packageName.equals(((UpiApp) other).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
