/*
 * Builds the pay flow's analytics events and sends each through
 * AnalyticsReporter.getInstance().log with the activity, an event name, a uid and key-value pairs.
 * Order events carry the order's ids, its channel, a numeric action and an optional error and
 * LogTag. Page events look the order up in PayService by id. Every method does nothing when the
 * activity is null, and order events also need an order. Enum names and ordinals are sent as
 * strings, so renaming or reordering constants changes the logged values.
 */
package app.pay.common;

import android.app.Activity;

import c.a.a.h.analytics.AnalyticsReporter;
import impl.PayTask;

import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;

/**
 * The pay flow's analytics events, posted to the log server through AnalyticsReporter.
 */
public class BasePayTask {

    /** The pages and choices of the pay screens. */
    public enum NavigationMode {
        /**
         * The mode's name() is sent as the page value, so renaming a constant changes what the log
         * server receives.
         */
        ADD_CARD, SAVED_CARD, NEW_CARD, OPTION, CARD, UPI, WALLETS, NET_BANKING, WEB
    }

    /** What a pay task pays with: its option, the chosen item's name and code, where it was picked. */
    public static class LogTag {
        /** Where the user picked the item: the cashier home, a selection list or the bank list. */
        public enum PayChannel {
            /**
             * The ordinal is logged as pay_order_level, with DEFAULT 0, SELECTION 1 and BANK_LIST
             * 2, so reordering the constants changes the levels.
             */
            DEFAULT, SELECTION, BANK_LIST
        }

        /**
         * Empty strings, not null, so a tag from a task without an option still logs empty values.
         */
        public String typeName = "";
        public String orderName = "";
        public String orderCode = "";
        public int orderLevel;

        /** The tag of a task; null for no task. */
        public static LogTag of(PayTask task) {
            if (task == null) {
                return null;
            }
            LogTag tag = new LogTag();
            if (task.paymentOption != null) {
                tag.typeName = task.paymentOption.getName();
            }
            tag.orderCode = task.payToken;
            PayChannel from = null;
            // Only option and UPI tasks name the order and give a source: an option task uses its
            // optionId, a UPI task repeats its pay token. Any other task keeps an empty name and
            // level 0.
            if (task instanceof PayTask.OptionTask) {
                tag.orderName = ((PayTask.OptionTask) task).optionId;
                from = ((PayTask.OptionTask) task).callback;
            } else if (task instanceof PayTask.UpiTask) {
                tag.orderName = task.payToken;
                from = ((PayTask.UpiTask) task).callback;
            }
            // A missing source and DEFAULT both give level 0, so the log can't tell the two apart.
            tag.orderLevel = from == null ? 0 : from.ordinal();
            return tag;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /** An order was handed to its channel. */
    public static void report(Activity activity, PayOrder order, LogTag tag, PayTask task) {
        // Action 0 marks a start and logs as pay_order_start.
        report(activity, order, 0, null, tag, task);
    }

    /** An order failed before reaching its channel. */
    public static void report(Activity activity, PayOrder order, PayError error, LogTag tag, PayTask task) {
        // Action 2 with the error logs as pay_order_result.
        report(activity, order, 2, error, tag, task);
    }

    /**
     * The outcome of an order: action 0 started, 1 cancelled, 2 error, 3 success, 4 failed.
     */
    public static void report(Activity activity, PayOrder order, int action, PayError error, LogTag tag, PayTask task) {
        if (activity == null || order == null) {
            return;
        }
        // Every action except 0 shares the pay_order_result event and is told apart by pay_action.
        // With no task the pay type is asked for with a null option and token. Example: action 3
        // with no error sends error_code and error_msg as empty strings.
        AnalyticsReporter.getInstance().log(activity, action == 0 ? "pay_order_start" : "pay_order_result", order.getUid(),
                "game_pay_mid", order.getMid(),
                "m_order_id", order.getmOrderId(),
                "uid", order.getUid(),
                "user_source", order.getUserSource(),
                "pay_channel", task == null ? order.getPayType(null, null) : order.getPayType(task.paymentOption, task.payToken),
                "pay_action", String.valueOf(action),
                "error_code", error == null ? "" : String.valueOf(error.getCode()),
                "error_msg", error == null ? "" : error.getMsg(),
                "pay_type_name", tag == null ? "" : tag.getTypeName(),
                "pay_order_name", tag == null ? "" : tag.orderName,
                "pay_order_code", tag == null ? "" : tag.orderCode,
                "pay_order_level", tag == null ? "" : String.valueOf(tag.orderLevel));
    }

    /** An event of the web pay page. */
    public static void reportEvent(String event, Activity activity, String url, NavigationMode mode) {
        if (activity != null) {
            // No uid is sent, and the page value comes from mode.name().
            AnalyticsReporter.getInstance().log(activity, event, null, "url", url, "page", mode.name());
        }
    }

    /** A load error of the web pay page. */
    public static void reportError(Activity activity, String url, String code, String msg, NavigationMode mode) {
        if (activity != null) {
            AnalyticsReporter.getInstance().log(activity, "pay_web_error", null,
                    "url", url, "error_code", code, "error_msg", msg, "page", mode.name());
        }
    }

    /** The user opened a page from the one before. */
    public static void navigate(Activity activity, String orderId, NavigationMode mode) {
        // The page helpers differ only in the event name they send.
        page(activity, "pay_page_navigate", orderId, mode);
    }

    /** A page was left with a result for the one before. */
    public static void navigateWithResult(Activity activity, String orderId, NavigationMode mode) {
        page(activity, "pay_page_result", orderId, mode);
    }

    public static void trackSelect(Activity activity, String orderId, NavigationMode mode) {
        page(activity, "pay_page_select", orderId, mode);
    }

    public static void trackPageShow(Activity activity, String orderId, NavigationMode mode) {
        page(activity, "pay_page_show", orderId, mode);
    }

    public static void trackPageBack(Activity activity, String orderId, NavigationMode mode) {
        page(activity, "pay_page_back", orderId, mode);
    }

    /** The cashier opened for an order. */
    public static void trackPayStart(Activity activity, PayOrder order) {
        if (activity != null && order != null) {
            AnalyticsReporter.getInstance().log(activity, "pay_start", order.getUid(),
                    "game_pay_mid", order.getMid(), "m_order_id", order.getmOrderId(), "uid", order.getUid());
        }
    }

    /** The cashier closed before a result. */
    public static void trackPayExit(Activity activity, PayOrder order) {
        if (activity != null && order != null) {
            AnalyticsReporter.getInstance().log(activity, "pay_exit", order.getUid(),
                    "game_pay_mid", order.getMid(), "m_order_id", order.getmOrderId(), "uid", order.getUid());
        }
    }

    /** The host asked for the pay screens of a merchant. */
    public static void launch(Activity activity, String mid, String token, String userSource) {
        launch(activity, mid, token, null, userSource);
    }

    public static void launch(Activity activity, String mid, String token, String amount, String userSource) {
        if (activity != null) {
            AnalyticsReporter.getInstance().log(activity, "pay_launch", null,
                    "game_pay_mid", mid, "amount", amount, "user_source", userSource);
        }
    }

    static void page(Activity activity, String event, String orderId, NavigationMode mode) {
        if (activity == null) {
            return;
        }
        // An unknown order id still logs the event, with a null uid and an empty mid, because the
        // lookup can return null.
        PayOrder order = PayService.getInstance().getPayOrder(orderId);
        AnalyticsReporter.getInstance().log(activity, event, order == null ? null : order.getUid(),
                "game_pay_mid", order == null ? "" : order.getMid(),
                "m_order_id", orderId,
                "page", mode.name());
    }
}
