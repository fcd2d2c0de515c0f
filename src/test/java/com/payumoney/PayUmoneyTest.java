/*
 * Tests the image manager and two SDK UI adapters against a local server. The server serves images
 * under /images/kind/density/name.png and records each request. The image manager is a
 * process-wide singleton, so setUp clears its instance field by reflection and each test creates
 * it again for its own application. Results come in on Volley's threads and are handed to the main
 * looper, so await sleeps and advances the looper until they are delivered. The tests cover
 * preloading and the disk cache, a cache folder that cannot be made, and the bank list and saved
 * card pager binding rows, reporting taps and fetching logos.
 */
package com.payumoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import server.StandInServer;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.payumoney.core.entity.OrderDetails;
import com.payumoney.core.entity.TransactionInfo;
import com.payumoney.core.response.BinDetail;
import com.payumoney.graphics.ImageCallback;
import com.payumoney.graphics.loader.ImageManager;
import com.payumoney.graphics.model.Density;
import com.payumoney.sdkui.R;
import com.payumoney.sdkui.ui.adapters.BankListAdapter;
import com.payumoney.sdkui.ui.adapters.DepthPageTransformer;
import com.payumoney.sdkui.ui.adapters.SavedCardPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayUmoneyTest {

    private StandInServer server;

    /** What an ImageCallback was handed. */
    static class Received implements ImageCallback {
        /**
         * loaded holds the image from the host or disk cache; fallback holds the image handed over
         * instead when none could be fetched, as the JCB card shows.
         */
        Bitmap loaded;
        Bitmap fallback;

        @Override
        public void onLoaded(Bitmap image) {
            // A null image fails the test from inside the callback, so a successful load can never
            // arrive without a bitmap.
            assertNotNull("loaded with no image", image);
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
        // setAccessible lets the write through whatever the field's access, and the null target is
        // allowed because the field is static.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        System.clearProperty("paysdk.host");
        server.stop();
    }

    /** Volley answers on its own threads and hands the results to the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms for the network threads, then runs the main looper's tasks due
        // in the next 100 ms of simulated time; 500 rounds allow about five seconds of real time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String path(String kind, String name, Density density) {
        // For example, kind "card" and name "JCB" give /images/card/, then the density's enum name
        // in lower case, then /JCB.png.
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
        // The wait holds until the bank image is delivered and the footer has been requested once;
        // the footer is never asked for directly, so this proves the preload has run.
        await(() -> first.loaded != null && server.calls(path("footer", "trust-footer-v1", density)).size() == 1);
        // CIRRUS is never loaded by this test, so its single request also comes from the preload.
        assertEquals(1, server.calls(path("card", "CIRRUS", density)).size());

        // The preloaded image is now on disk: it comes at once, and the host is not asked again.
        Received again = new Received();
        // No await follows: the image must be handed over during the call itself, and it must be
        // 32 pixels high.
        images.loadBankImage(ImageManager.getBankImageUrl("CID005", density), again);
        assertEquals(32, again.loaded.getHeight());
        // There is still only one request for CID005 across both loads, so the second load came
        // from the cache.
        assertEquals(1, server.calls(path("bank", "CID005", density)).size());

        Received missing = new Received();
        images.loadCardImage(ImageManager.getCardImageUrl("JCB", density), missing);
        // The host is asked for JCB exactly once, and fallback must receive the default card
        // image.
        await(() -> missing.fallback != null);
        Bitmap defaultCard = ((BitmapDrawable) app.getDrawable(com.relishgame.android.v.R.drawable.default_card)).getBitmap();
        // sameAs compares pixels, so the fallback must match the default_card drawable's bitmap,
        // not be the same object.
        assertTrue(missing.fallback.sameAs(defaultCard));
        assertEquals(1, server.calls(path("card", "JCB", density)).size());
    }

    @Test
    public void imagesStillComeWhenTheDiskCacheCannotOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A file where the cache's folder would go.
        File blocked = new File(app.getCacheDir().getPath() + File.separator + app.getPackageCodePath());
        // Parent folders are made first so that createNewFile succeeds, and the bank image must
        // still arrive with the disk cache unusable.
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        Received bank = new Received();
        ImageManager.getInstance(app, "CORE_SDK", "TEST").loadBankImage(ImageManager.getBankImageUrl("CID005", ImageManager.getDensity(app)), bank);
        await(() -> bank.loaded != null);
    }

    @Test
    public void bankRowsAndSavedCardPagesBindAndReportSelections() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Created here because setUp left no instance.
        ImageManager.getInstance(activity, "CORE_SDK", "TEST");
        List<String> events = new ArrayList<>();

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The rows must read "First Bank" and "Second Bank": the third argument of the first entry
        // and the second argument of the second entry, whose third argument is the string "null".
        list.setAdapter(new BankListAdapter(activity, List.of(new OrderDetails("CID005", "Customer", "First Bank"),
                new OrderDetails("CID999", "Second Bank", "null")), new BankListAdapter.BankSelectionListener() {
                    @Override
                    public void onBankSelected(OrderDetails bank) {
                        events.add("bank " + bank.getOrderId());
                    }

                    @Override
                    public void onMoreBanksClicked() {
                        events.add("more banks");
                    }
                }, true));

        HashMap<String, BinDetail> bins = new HashMap<>();
        // The key is the saved card number's first six digits, and the page must show this entry's
        // bank name and "(Credit)", even though the card itself says "dc".
        bins.put("512345", new BinDetail("First Bank", "cc", "MASTERCARD"));
        ViewPager pager = new ViewPager(activity);
        // The 0.9 scale asserted below for the card page is expected with this transformer set.
        pager.setPageTransformer(false, new DepthPageTransformer());
        pager.setAdapter(new SavedCardPagerAdapter(activity, List.of(new TransactionInfo("512345XXXXXX2346", "MAST", "dc")), bins,
                new SavedCardPagerAdapter.CardSelectionListener() {
                    @Override
                    public void onSelectionChanged(int newSelection, int previousSelection) {
                        events.add("card " + newSelection + " after " + previousSelection);
                    }

                    @Override
                    public void onAddCardClicked() {
                        events.add("add card");
                    }
                }));

        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 gives the list and the pager half the screen each, so both get
        // laid out with children.
        screen.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(screen);
        // Idling the looper runs the layout pass, after which the list rows and the pager pages
        // exist.
        shadowOf(Looper.getMainLooper()).idle();

        View firstBank = list.getChildAt(0);
        assertEquals("First Bank", ((TextView) firstBank.findViewById(R.id.textview_recyclerview_item)).getText().toString());
        assertEquals("Second Bank", ((TextView) list.getChildAt(1).findViewById(R.id.textview_recyclerview_item)).getText().toString());
        // Pages are found by tag: tag 1 holds the saved card and tag 0 the add-card page.
        View card = pager.findViewWithTag(1);
        assertEquals("First Bank", ((TextView) card.findViewById(R.id.card_bank_name)).getText().toString());
        assertEquals("(Credit)", ((TextView) card.findViewById(R.id.card_type)).getText().toString());
        // The masked number must be printed in groups of four digits.
        assertEquals("5123 45XX XXXX 2346", ((TextView) card.findViewById(R.id.card_cardNumber)).getText().toString());
        assertEquals(0.9f, card.getScaleX(), 0.001f);

        firstBank.performClick();
        // Child 2 comes after the two bank rows and holds the more-banks control.
        list.getChildAt(2).findViewById(R.id.view_more_bank).performClick();
        card.performClick();
        pager.findViewWithTag(0).findViewById(R.id.add_new_card).performClick();
        // The card tap must report selection 1 after -1, and the four events must come in tap
        // order.
        assertEquals(List.of("bank CID005", "more banks", "card 1 after -1", "add card"), events);

        // The logos arrive from the host (the bank's and the card network's) or as the default.
        ImageView bankLogo = firstBank.findViewById(R.id.imageview_recyclerview_item);
        ImageView networkLogo = card.findViewById(R.id.card_cardType_image);
        // A logo counts only once its drawable holds a bitmap; the network logo must then have
        // been requested exactly once under the name MCRD.
        await(() -> bankLogo.getDrawable() != null && ((BitmapDrawable) bankLogo.getDrawable()).getBitmap() != null
                && networkLogo.getDrawable() != null && ((BitmapDrawable) networkLogo.getDrawable()).getBitmap() != null);
        Density density = ImageManager.getDensity(activity);
        assertEquals(1, server.calls(path("card", "MCRD", density)).size());
        // bank_logo only has to hold a drawable; where it came from is not checked.
        assertNotNull(((ImageView) card.findViewById(R.id.bank_logo)).getDrawable());
    }
}
