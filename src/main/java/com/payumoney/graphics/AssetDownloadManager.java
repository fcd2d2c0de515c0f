/*
 * Lazily created singleton that turns a code into an image URL for one density and hands it to the
 * shared ImageManager, which loads it into the callback. The density is fixed once, from the
 * system display metrics, when the instance is made. Every logo request therefore uses the same
 * density folder.
 */
package com.payumoney.graphics;

import android.content.res.Resources;

import com.payumoney.graphics.loader.ImageManager;
import com.payumoney.graphics.loader.ImageUrls;
import com.payumoney.graphics.model.Density;

/**
 * The logos the lists show, loaded through the ImageManager that the SDK set up with
 * ImageManager.getInstance(context, sdkType, mode) before: bank logos by bank id, the issuer logos of
 * saved cards and the card network logos. A logo that can't be fetched comes as the default drawable.
 */
public class AssetDownloadManager {
    private static AssetDownloadManager instance;
    /**
     * Resources.getSystem() needs no context, so the density is known without one; it reflects the
     * default display.
     */
    private final Density density = ImageUrls.getDensity(Resources.getSystem().getDisplayMetrics());

    public static synchronized AssetDownloadManager getInstance() {
        // synchronized on getInstance stops two threads from each creating an instance.
        if (instance == null) {
            instance = new AssetDownloadManager();
        }
        return instance;
    }

    public void getStaticBankLogo(String bankId, ImageCallback callback) {
        images().loadBankImage(ImageManager.getBankImageUrl(bankId, density), callback);
    }

    public void getBankLogo(String issuer, ImageCallback callback) {
        images().loadIssuerImage(ImageManager.getIssuerImageUrl(issuer, density), callback);
    }

    public void getCardTypeLogo(String cardCode, ImageCallback callback) {
        images().loadCardImage(ImageManager.getCardImageUrl(cardCode, density), callback);
    }

    /**
     * The instance already made: a later getInstance call keeps the first call's context and settings.
     */
    private static ImageManager images() {
        return ImageManager.getInstance(null, null, null);
    }
}
