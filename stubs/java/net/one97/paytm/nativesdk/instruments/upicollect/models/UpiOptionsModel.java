// Stand-in for the Paytm native SDK's UPI app entry (a billing SDK that no registry serves).
package net.one97.paytm.nativesdk.instruments.upicollect.models;

import android.content.pm.ResolveInfo;

public class UpiOptionsModel {
    final String appName;
    final ResolveInfo resolveInfo;

    public UpiOptionsModel(String appName, ResolveInfo resolveInfo) {
        this.appName = appName;
        this.resolveInfo = resolveInfo;
    }

    public String getAppName() {
        return appName;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }
}
