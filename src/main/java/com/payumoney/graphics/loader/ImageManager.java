/*
 * Keeps one process-wide instance that fetches bank, issuer and card images through a Volley
 * ImageLoader backed by DiskImageCache, so a decoded image is stored on disk and reused.
 * getInstance builds the instance once, fixing the request queue, cache, loader and screen
 * density; the load methods then pass each URL to the loader and report through ImageCallback,
 * falling back to bundled drawables on error. The preload methods queue fire-and-forget requests
 * for fixed lists of card networks and bank IDs, chosen by sdkType, only to warm the cache. Static
 * URL helpers delegate to ImageUrls without needing an instance.
 */
package com.payumoney.graphics.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.payumoney.graphics.GraphicsResources;
import com.payumoney.graphics.ImageCallback;
import com.payumoney.graphics.model.Density;
import com.payumoney.graphics.network.HurlStacks;

import java.util.ArrayList;

/**
 * <code>ImageManager</code> provides functionalities to
 * 1. Loading different images for different devices
 * 2. Loads bank, issuer and card images
 * 3. Caches the images so that app need not worry about downloading images again and again
 *
 */
public class ImageManager {

    /**
     * 1024 * 10240 is 10,485,760 bytes, the cap handed to DiskImageCache.
     */
    private static int maxDiskCacheSize = 1024 * 10240;  //about 10MB
    /**
     * PNG is lossless, so Bitmap.compress ignores the quality of 100 for it.
     */
    private static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private static int quality = 100;
    /**
     * Created by getRequestQueue, which the constructor calls; later callers reuse it.
     */
    private RequestQueue requestQueue;
    /**
     * Both lookups and stores of imageLoader go through this disk cache, so a repeated URL can be
     * served without a network request.
     */
    private ImageLoader.ImageCache imageCache;
    private ImageLoader imageLoader;
    /**
     * Static and set only by the constructor, so the application context of the first getInstance
     * call is kept for the life of the process.
     */
    private static Context appContext;
    /**
     * cardNetworks and bankIds are filled by whichever of preloadCoreImages and
     * preloadPlugNPlayImages runs first, and the other reuses them; the flash lists are separate.
     */
    private ArrayList<String> cardNetworks = null;
    private ArrayList<String> bankIds = null;
    private ArrayList<String> flashCardNetworks = null;
    private ArrayList<String> flashBankIds = null;
    /**
     * Read once in the constructor and used by every preload URL.
     */
    Density density = null;
    /**
     * Each flag is set once its preload has queued its requests, not when they finish, and blocks
     * a second preload of that kind.
     */
    public boolean coreLoaded = false;
    public boolean flashLoaded = false;
    public boolean plugLoaded = false;
    /**
     * Static singleton guarded by the synchronized getInstance.
     */
    private static ImageManager instance;
    /**
     * Set only by the first getInstance call and read by preloadImages.
     */
    static String sdkType;

    /**
     * @return the requestQueue
     */
    public RequestQueue getRequestQueue() {
        // Built lazily from appContext, so appContext must be set before the first call, as the
        // constructor does.
        if (requestQueue == null) {
            HurlStack hurlStack = HurlStacks.createStack();
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext(), hurlStack);
        }
        return requestQueue;
    }

    private ImageManager(Context context) {
        // The application context is kept rather than the passed one, so an Activity passed in is
        // not held by this static field.
        appContext = context.getApplicationContext();

        //Creating  Request Queue
        requestQueue = this.getRequestQueue();

        //Creating Image Cache
        imageCache = new DiskImageCache(appContext, appContext.getPackageCodePath(), maxDiskCacheSize, compressFormat, quality);

        // Creating  Image Loader
        HurlStack hurlStack = HurlStacks.createStack();
        // The loader gets its own request queue built from the passed context, separate from
        // requestQueue.
        imageLoader = new ImageLoader(Volley.newRequestQueue(context, hurlStack), imageCache);
        // Density is computed once here and no shown code updates it afterwards.
        density = ImageUrls.getDensity(appContext);
    }

    /**
     * @return the instance
     */
    public static synchronized ImageManager getInstance(Context context, String sdkType, String mode) {
        // Only the first call's context, sdkType and mode take effect; later calls return the
        // existing instance unchanged. Note that mode, not sdkType, is what goes to
        // ImageUrls.setSdkType.
        if (instance == null) {
            instance = new ImageManager(context);
            ImageManager.sdkType = sdkType;
            ImageUrls.setSdkType(mode);
        }
        return instance;
    }


    /**
     * Loads bank image from the given URL, using the cache when available
     */
    public void loadBankImage(String imageUrl, final ImageCallback callback) {

        // When the image is not in memory, Volley calls onResponse at once with a null bitmap and
        // again once the image is loaded; only the call with the image reaches onLoaded.
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    callback.onLoaded(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // getDrawable must yield a BitmapDrawable for this cast; its bitmap goes to
                // onFallback on any Volley error.
                Bitmap defaultImage = ((BitmapDrawable) appContext.getResources().getDrawable(GraphicsResources.drawable.default_bank)).getBitmap();
                callback.onFallback(defaultImage);
            }
        });
    }

    public void loadIssuerImage(String imageUrl, final ImageCallback callback) {

        // Same flow as loadBankImage; the fallback is also the default_bank drawable.
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A null bitmap marks Volley's immediate reply before the download ends and is
                // skipped.
                if (response.getBitmap() != null) {
                    callback.onLoaded(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Bitmap defaultImage = ((BitmapDrawable) appContext.getResources().getDrawable(GraphicsResources.drawable.default_bank)).getBitmap();
                callback.onFallback(defaultImage);
            }
        });
    }

    public void loadCardImage(String imageUrl, final ImageCallback callback) {

        // Same flow as loadBankImage, but an error falls back to the default_card drawable.
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                if (container.getBitmap() != null) {
                    callback.onLoaded(container.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Bitmap defaultImage = ((BitmapDrawable) appContext.getResources().getDrawable(GraphicsResources.drawable.default_card)).getBitmap();
                callback.onFallback(defaultImage);
            }
        });
    }

    /**
     * Preloads images based on the SdkType
     */
    public void preloadImages() {
        // sdkType comes from the first getInstance call; a null or unmatched value preloads
        // nothing, and calling equals on the literal avoids a null check.
        if ("CORE_SDK".equals(sdkType)) {
            preloadCoreImages();
        } else if ("FLASH_SDK".equals(sdkType)) {
            preloadFlashImages();
        } else if ("PLUG_N_PLAY".equals(sdkType)) {
            preloadPlugNPlayImages();
        }
    }

    /**
     * Preloads images for CoreSDk
     */
    public void preloadCoreImages() {
        // Runs its body at most once per instance unless coreLoaded is reset from outside.
        if (!coreLoaded) {
            // Worked case: if preloadPlugNPlayImages ran first, these lists already hold its seven
            // networks without CIRRUS and its seven bank IDs, so the core lists below are not
            // used.
            if (cardNetworks == null) {
                cardNetworks = new ArrayList();
                cardNetworks.add("VISA");
                cardNetworks.add("MCRD");
                cardNetworks.add("RPAY");
                cardNetworks.add("MTRO");
                cardNetworks.add("DINER");
                cardNetworks.add("AMEX");
                cardNetworks.add("DISCOVER");
                cardNetworks.add("CIRRUS");
            }
            if (bankIds == null) {
                bankIds = new ArrayList();
                bankIds.add("CID005");
                bankIds.add("CID001");
                bankIds.add("CID010");
                bankIds.add("CID002");
                bankIds.add("CID033");
                bankIds.add("CID044");
            }

            // Listeners are empty: each get only brings the image into the disk cache for later
            // loads of the same URL.
            for (String cardType : cardNetworks) {
                String cardUrl = ImageUrls.cardImageUrl(cardType, density);

                imageLoader.get(cardUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
            }

            for (String bankId : bankIds) {
                String bankUrl = ImageUrls.bankImageUrl(bankId, density);

                imageLoader.get(bankUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
            }

            // One trust footer image, likewise only cached.
            String trustImageUrl = ImageUrls.trustFooterImageUrl("trust-footer-v1", density);
            imageLoader.get(trustImageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {

                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            coreLoaded = true;
        }
    }

    /**
     * Preloads images for Flash sdk
     */
    public void preloadFlashImages() {
        if (!flashLoaded) {
            // Two networks and six bank IDs, kept apart from the core and plug-n-play lists.
            if (flashCardNetworks == null) {
                flashCardNetworks = new ArrayList();
                flashCardNetworks.add("VISA");
                flashCardNetworks.add("MCRD");
            }
            if (flashBankIds == null) {
                flashBankIds = new ArrayList();
                flashBankIds.add("CID002");
                flashBankIds.add("CID005");
                flashBankIds.add("CID010");
                flashBankIds.add("CID001");
                flashBankIds.add("CID033");
                flashBankIds.add("CID003");
            }

            for (String cardType : flashCardNetworks) {
                // Flash URLs come from the flash builders of ImageUrls rather than cardImageUrl
                // and bankImageUrl.
                String cardUrl = ImageUrls.flashCardImageUrl(cardType, density);

                imageLoader.get(cardUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
            }

            for (String bankId : flashBankIds) {

                String bankUrl = ImageUrls.flashBankImageUrl(bankId, density);

                imageLoader.get(bankUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
            }

            // Set after queuing, so the requests may still be in flight.
            flashLoaded = true;
        }
    }

    /**
     * Preloads images for PlugNPlay SDK
     */
    public void preloadPlugNPlayImages() {
        if (!plugLoaded) {
            // If preloadCoreImages ran first, these lists already hold eight networks including
            // CIRRUS and the core bank IDs, and the lists below are skipped.
            if (cardNetworks == null) {
                cardNetworks = new ArrayList();
                cardNetworks.add("VISA");
                cardNetworks.add("MCRD");
                cardNetworks.add("RPAY");
                cardNetworks.add("MTRO");
                cardNetworks.add("DINER");
                cardNetworks.add("AMEX");
                cardNetworks.add("DISCOVER");
            }
            if (bankIds == null) {
                bankIds = new ArrayList();
                bankIds.add("CID005");
                bankIds.add("CID001");
                bankIds.add("CID010");
                bankIds.add("CID002");
                bankIds.add("CID033");
                bankIds.add("CID007");
                bankIds.add("CID009");
            }

            for (String cardType : cardNetworks) {
                String cardUrl = ImageUrls.cardImageUrl(cardType, density);

                imageLoader.get(cardUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
            }

            for (String bankId : bankIds) {
                String bankUrl = ImageUrls.bankImageUrl(bankId, density);

                imageLoader.get(bankUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
            }

            // Same footer name and density as the core preload, so both request the same URL.
            String trustImageUrl = ImageUrls.trustFooterImageUrl("trust-footer-v1", density);
            imageLoader.get(trustImageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {

                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            plugLoaded = true;
        }
    }

    /**
     * Gives the density
     */
    public static Density getDensity(Context context) {
        // Static helpers that delegate to ImageUrls and need no ImageManager instance; this one
        // computes density afresh on each call.
        return ImageUrls.getDensity(context);
    }

    /**
     * Gives the URL for bank image based on density and bankcode
     */
    public static String getBankImageUrl(String bankCode, Density density) {
        return ImageUrls.bankImageUrl(bankCode, density);
    }

    /**
     * Gives the URL for issuer image based on density and issuer code
     */
    public static String getIssuerImageUrl(String issuerCode, Density density) {
        return ImageUrls.issuerImageUrl(issuerCode, density);
    }

    /**
     * Gives the URL for card image based on density and cardcode
     */
    public static String getCardImageUrl(String cardCode, Density density) {
        return ImageUrls.cardImageUrl(cardCode, density);
    }

}
