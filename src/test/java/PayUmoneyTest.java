import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.payumoney.graphics.ImageCallback;
import com.payumoney.graphics.loader.ImageManager;
import com.payumoney.graphics.model.Density;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayUmoneyTest {

    private StandInServer server;

    /** What an ImageCallback was handed. */
    static class Received implements ImageCallback {
        Bitmap loaded;
        Bitmap fallback;

        @Override
        public void onLoaded(Bitmap image) {
            loaded = image;
        }

        @Override
        public void onFallback(Bitmap image) {
            fallback = image;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("paysdk.host", server.origin());
        // The image manager is a process-wide singleton: each test's application makes its own.
        Field instance = ImageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        System.clearProperty("paysdk.host");
        server.stop();
    }

    /** Volley answers on its own threads and hands the results to the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String path(String kind, String name, Density density) {
        return "/images/" + kind + "/" + density.name().toLowerCase() + "/" + name + ".png";
    }

    @Test
    public void imagesComeFromTheHostThroughTheDiskCacheOrAsTheDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageManager images = ImageManager.getInstance(app, "CORE_SDK", "TEST");
        Density density = ImageManager.getDensity(app);
        images.preloadImages();

        Received first = new Received();
        images.loadBankImage(ImageManager.getBankImageUrl("CID005", density), first);
        await(() -> first.loaded != null && server.calls(path("footer", "trust-footer-v1", density)).size() == 1);
        assertEquals(1, server.calls(path("card", "CIRRUS", density)).size());

        // The preloaded image is now on disk: it comes at once, and the host is not asked again.
        Received again = new Received();
        images.loadBankImage(ImageManager.getBankImageUrl("CID005", density), again);
        assertEquals(32, again.loaded.getHeight());
        assertEquals(1, server.calls(path("bank", "CID005", density)).size());

        Received missing = new Received();
        images.loadCardImage(ImageManager.getCardImageUrl("JCB", density), missing);
        await(() -> missing.fallback != null);
        Bitmap defaultCard = ((BitmapDrawable) app.getDrawable(com.relishgame.android.v.R.drawable.default_card)).getBitmap();
        assertTrue(missing.fallback.sameAs(defaultCard));
        assertEquals(1, server.calls(path("card", "JCB", density)).size());
    }
}
