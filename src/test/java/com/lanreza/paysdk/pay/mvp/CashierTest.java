/*
 * Base for the cashier's Robolectric tests, which act as the host app. Before each test it starts
 * an in-process StandInServer on a free port, points the SDK at it through the paysdk.host
 * property, initialises PaySdk in debug mode and builds a bare host activity. openCashier starts a
 * payment and opens the cashier on the intent the host launched, and the other helpers open
 * further screens, read and tap list rows, and inspect the requests the server recorded. The main
 * looper only advances when these helpers idle it. Static SDK state is cleared before each test,
 * and stopHost removes the property and stops the server afterwards.
 */
package com.lanreza.paysdk.pay.mvp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.CardCache;
import app.pay.list.item.BaseListAdapter;
import app.pay.util.FastClickGuard;

import com.lanreza.paysdk.PaySdk;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.Card;
import com.lanreza.paysdk.pay.model.HeaderListData;
import com.lanreza.paysdk.pay.model.PayNativeListData;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.mvp.main.PayNativeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import server.StandInServer;

/**
 * The cashier's tests play the host: the stand-in server in-process, PaySdk.init, a plain host
 * activity that starts a payment, then the screens the payment opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CashierTest {

    public StandInServer server;
    public Activity host;

    @Before
    public void startHost() throws Exception {
        // Port 0 lets the server choose a free port, and its origin becomes the host the SDK sends
        // requests to.
        server = StandInServer.start(0);
        System.setProperty("paysdk.host", server.origin());
        PaySdk.init(RuntimeEnvironment.getApplication());
        PayService.getInstance().setDebug(true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK's orders and session lists are static; so is the double-tap guard's last tap,
        // and each test's clock starts anew
        PayService.getInstance().orders.clear();
        CardCache.cards.clear();
        CardCache.wallets.clear();
        CardCache.netBanks.clear();
        CardCache.popularBanks.clear();
        // lastClick is private and static, so reflection resets it with a null target; otherwise a
        // tap from an earlier test could fall inside the guard's window and be ignored.
        Field lastClick = FastClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @After
    public void stopHost() {
        // Clearing the property keeps the next test from reaching a stopped server or the closed
        // port that serverDown sets.
        System.clearProperty("paysdk.host");
        server.stop();
    }

    /** Waits (idling the main looper) until the value is there, else null. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // At most 1000 rounds with a 20 ms sleep each, about 20 seconds, before giving up with
        // null.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = value.get();
            // Boolean false counts as not yet, so a supplier may return a condition; the caller
            // then gets true back, which is why assertNotNull on such an await checks that the
            // condition held.
            if (found != null && !Boolean.FALSE.equals(found)) {
                return found;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The next activity the screen started (for a result), once it has. */
    public static Intent nextStarted(Activity screen) throws InterruptedException {
        return await(() -> {
            // getNextStartedActivityForResult removes the intent it returns, so each started
            // screen is taken only once.
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            return started == null ? null : started.intent;
        });
    }

    /** The parameters of the last request to the path, once there is one. */
    public Map<String, String> lastCall(String path) throws InterruptedException {
        return await(() -> {
            List<StandInServer.Call> calls = server.calls(path);
            // Only the last call's parameters are returned; earlier calls to the same path are
            // ignored.
            return calls.isEmpty() ? null : calls.get(calls.size() - 1).params;
        });
    }

    /** The fields of the last order the channel sent to the server (pay/order's encoded request_data). */
    public JSONObject lastOrder() throws Exception {
        Map<String, String> call = lastCall("/api/pay/pay/order");
        // lastCall waits for the order request, and its request_data is decoded from Base64 and
        // read as UTF-8 JSON.
        return new JSONObject(new String(Base64.getDecoder().decode(call.get("request_data")), StandardCharsets.UTF_8));
    }

    /** The host pays the order for the user source; the cashier opens on the intent the host started. */
    public PayNativeActivity openCashier(PayOrder order, String userSource) throws InterruptedException {
        // The host starts the payment, which launches the cashier for a result; nextStarted takes
        // that intent so the cashier is built exactly as the host's launch would make it.
        PayService.getInstance().startPayTransaction(host, order, userSource, "token-1", 7001);
        return Robolectric.buildActivity(PayNativeActivity.class, nextStarted(host)).setup().get();
    }

    /** The cashier for a guest's order o1, then the screen that start opens from it. */
    public <A extends Activity> A openFromCashier(Class<A> type, Consumer<Activity> start) throws InterruptedException {
        return open(type, startedFromCashier(start));
    }

    /** The intent of the screen that start opens from the cashier for a guest's order o1. */
    public Intent startedFromCashier(Consumer<Activity> start) throws InterruptedException {
        PayNativeActivity home = openCashier(new PayOrder("m1", "o1", "u1", "100", "in", "9876543210"), "guest");
        // start gets the cashier as the activity to launch from, so the started intent is taken
        // from the cashier, not the host.
        start.accept(home);
        return nextStarted(home);
    }

    /** The order o1 reached the server on its way to the channel, for that option and code. */
    public void assertOrderSent(String option, String code) throws Exception {
        JSONObject order = lastOrder();
        assertEquals("o1", order.getString("m_order_id"));
        assertEquals(option, order.getString("pay_option"));
        assertEquals(code, order.getString("pay_code"));
    }

    /** Opens the screen another screen started. */
    public static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen and closes it before the main looper runs, so what it asked for arrives after it closed. */
    public static <A extends Activity> A closedAtOnce(Class<A> type, Intent intent) {
        // The activity is created, started and destroyed before any idle, so work it posted or
        // requested still arrives after it has closed.
        return Robolectric.buildActivity(type, intent).create().start().destroy().get();
    }

    /** The rows of a list screen: each row's name (a saved card's masked number), null before the list shows. */
    public static List<String> rows(RecyclerView list) {
        // Until a BaseListAdapter is set, the rows are unknown, and null keeps await waiting.
        if (!(list.getAdapter() instanceof BaseListAdapter)) {
            return null;
        }
        List<String> rows = new ArrayList<>();
        for (Object row : ((BaseListAdapter<?, ?>) list.getAdapter()).items) {
            // A Card row that is not the add-card entry is a saved card and shows its masked
            // number; every other row is cast to HeaderListData, so any other row type throws
            // here.
            boolean savedCard = row instanceof Card && !((Card) row).isAddCard();
            rows.add(savedCard ? ((Card) row).getMaskedCard() : ((HeaderListData) row).getName());
        }
        return rows;
    }

    /** The cashier's rows (their labels), null before it shows any. */
    public static List<String> rows(PayNativeActivity cashier) {
        // An empty adapter gives null rather than an empty list, so await waits for the first
        // rows.
        List<String> rows = new ArrayList<>();
        for (PayNativeListData item : cashier.fragment.adapter.items) {
            rows.add(item.data);
        }
        return rows.isEmpty() ? null : rows;
    }

    /** Taps a list row, as the user does (after the double-tap guard's half second). */
    public static void tap(RecyclerView list, int position) {
        // Advancing the looper clock by a full second gets past the double-tap guard's half second
        // since the last tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollToPosition(position);
        // The list is not laid out on its own here, so a fixed 480 by 4000 measure and layout
        // creates view holders near the position; without it findViewHolderForAdapterPosition
        // would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
