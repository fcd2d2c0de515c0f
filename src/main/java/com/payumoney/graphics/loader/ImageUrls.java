/*
 * Keeps the image host as static state that setSdkType switches, so every URL built afterwards, by
 * any caller, points at the chosen host. Each public builder fixes a folder and delegates to url.
 * url adds the density folder and uses the code as a PNG file name.
 */
package com.payumoney.graphics.loader;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.payumoney.graphics.model.Density;

import java.util.Locale;

/**
 * Builds the image URLs: the image host, a folder per kind of image and per density, and the code as
 * the file name, e.g. https://images.example/images/bank/xhdpi/CID005.png. The requests go through
 * HurlStacks' stack, which applies the paysdk.host setting.
 */
public final class ImageUrls {
    private static final String LIVE_HOST = "https://images.example";
    private static final String TEST_HOST = "https://test.images.example";
    /**
     * Shared by the whole process; it stays on the live host until setSdkType is called.
     */
    private static String host = LIVE_HOST;

    private ImageUrls() {
    }

    public static Density getDensity(Context context) {
        return getDensity(context.getResources().getDisplayMetrics());
    }

    public static Density getDensity(DisplayMetrics metrics) {
        // Up to DENSITY_HIGH (240 dpi) gives HDPI, up to DENSITY_XHIGH (320) gives XHDPI, and
        // anything denser gives XXHDPI; e.g. 160 dpi takes HDPI and 480 takes XXHDPI.
        if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return Density.HDPI;
        }
        return metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH ? Density.XHDPI : Density.XXHDPI;
    }

    /**
     * Picks the host: the test host for "TEST", the live host for any other value.
     */
    public static void setSdkType(String type) {
        // Compared without regard to case, so "test" also selects the test host; null selects the
        // live host.
        host = "TEST".equalsIgnoreCase(type) ? TEST_HOST : LIVE_HOST;
    }

    public static String cardImageUrl(String code, Density density) {
        return url("card", code, density);
    }

    public static String bankImageUrl(String code, Density density) {
        return url("bank", code, density);
    }

    public static String issuerImageUrl(String code, Density density) {
        return url("issuer", code, density);
    }

    public static String trustFooterImageUrl(String code, Density density) {
        return url("footer", code, density);
    }

    public static String flashCardImageUrl(String code, Density density) {
        return url("flash/card", code, density);
    }

    public static String flashBankImageUrl(String code, Density density) {
        return url("flash/bank", code, density);
    }

    private static String url(String kind, String code, Density density) {
        // The density name is lower-cased with Locale.ROOT, so XHDPI becomes xhdpi under any
        // default locale. Uri.encode escapes characters such as spaces in the code.
        return host + "/images/" + kind + "/" + density.name().toLowerCase(Locale.ROOT) + "/" + Uri.encode(code) + ".png";
    }
}
