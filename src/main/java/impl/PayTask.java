/*
 * Five task kinds (card, option, UPI, simple and web pay) each record a PaymentOption and carry
 * their own inputs, then follow one shared sequence. A task first reports onStart, looks up the
 * order's PayClient by orderId, records its option with PayService and submits itself. When the
 * client later calls onPayOrderFinish, the task relays it to its listener, and its dispatch
 * re-checks the client, handler, order, pay type and phone before passing itself to the matching
 * method of the handler's cashFreeOrder. The listener field is the only state the callbacks share,
 * and a lifecycle ON_DESTROY clears it.
 */
package impl;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.pay.PayClient;
import app.util.Logger;
import c.a.a.h.pay.PayOrderHandler;
import c.a.a.h.pay.ResultCallback;
import app.pay.common.BasePayTask;

import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.PaymentOption;

/**
 * Payment task for one order. start submits the task to the order's PayClient. onPayOrderFinish then runs
 * dispatch, which hands the task to the handler's channel.
 */
public abstract class PayTask extends ResultCallback {
    /**
     * Card payment task that carries raw card details to the channel's payCard; this class stores
     * them as given, with no format check.
     */
    public static class CardTask extends PayTask {
        public String cardNumber = null;
        public String cardExpiryMonth = null;
        public String cardExpiryYear = null;
        public String cardHolder = null;
        public String cardCvv = null;
        /**
         * Neither constructor sets cardId or cardSaved; they stay null and false unless a caller
         * assigns them.
         */
        public String cardId = null;
        public boolean cardSaved = false;

        public CardTask(String cardNumber, String cardExpiryMonth, String cardExpiryYear, String cardHolder, String cardCvv) {
            this.cardNumber = cardNumber;
            this.cardExpiryMonth = cardExpiryMonth;
            this.cardExpiryYear = cardExpiryYear;
            this.cardHolder = cardHolder;
            this.cardCvv = cardCvv;
            this.paymentOption = PaymentOption.CARD;
        }

        /**
         * Leaves paymentOption null; start still records CARD with PayService, but the task's own
         * field stays null unless set.
         */
        public CardTask() {
        }

        @Override
        public void start(String orderId, ResultCallback listener, LifecycleOwner lifecycleOwner) {
            // super.start has already sent onStart to the listener. A missing client therefore
            // gives onStart followed by onError.
            super.start(orderId, listener,lifecycleOwner);
            this.orderId = orderId;
            // The client is looked up per orderId; a null result ends the task with onError
            // instead of a submit.
            PayClient payService = PayService.getPayClient(orderId);
            if (payService != null) {
                // The option is recorded before submitOrder, so it is already in place when the
                // client later finishes the order and dispatch runs.
                PayService.getInstance().setPaymentOption(orderId,PaymentOption.CARD);
                payService.submitOrder(this);
            } else {
                onError("card task payService is null");
            }
        }

        /**
         * Example: with orderId "" the check below fails, errorMsg becomes "card task orderId is
         * null", and onError sends the listener onError then onFinish.
         */
        @Override
        public void dispatch() {
            String errorMsg;
            if (!TextUtils.isEmpty(this.orderId)) {
                // The client is looked up again rather than kept from start, so a client gone
                // between submit and finish is reported as an error.
                PayClient payService = PayService.getPayClient(this.orderId);
                boolean unlegal;
                if (payService != null) {
                    PayOrderHandler hand = payService.session;
                    // Without a handler or an order, dispatch returns with no onError, so the
                    // listener gets neither onError nor onFinish from this path.
                    if (hand != null && hand.order != null) {
                        // checkPayType and checkPhoneNumber return true to stop; dispatch then
                        // returns without an onError of its own.
                        unlegal = hand.checkPayType(this);
                        if (!unlegal) {
                            unlegal = hand.checkPhoneNumber();
                            if (!unlegal) {
                                // A missing channel object is reported through hand.fail, not
                                // through this task's onError.
                                if (hand.cashFreeOrder == null) {
                                    hand.fail("PayOrderImpl the mPayTypeOrderImpl obj is null");
                                    return;
                                }

                                hand.cashFreeOrder.payCard(this);
                            }
                        }

                    }
                    return;
                }
                errorMsg = "card task payService is null";
            } else {
                errorMsg = "card task orderId is null";
            }

            onError(errorMsg);
        }
    }

    /**
     * Option task for a caller-chosen PaymentOption, identified by optionId, with a payToken and
     * extraData passed through to the channel's payOption.
     */
    public static class OptionTask extends PayTask {
        public String optionId;
        /**
         * Holds the PayChannel given as stat; it is separate from the ResultCallback listener.
         */
        public BasePayTask.LogTag.PayChannel callback;
        public String extraData = null;

        public OptionTask(String optionId, String payToken, PaymentOption paymentOption, BasePayTask.LogTag.PayChannel stat, String extraData) {
            this.optionId = optionId;
            this.payToken = payToken;
            this.paymentOption = paymentOption;
            this.callback = stat;
            this.extraData = extraData;
        }

        public OptionTask() {
        }

        @Override
        public void start(final String orderId, ResultCallback listener, LifecycleOwner lifecycleOwner) {
            super.start(orderId, listener,lifecycleOwner);
            this.orderId = orderId;
            PayClient payService = PayService.getPayClient(orderId);
            if (payService != null) {
                // Unlike card and UPI, the recorded option comes from the task's field, so a task
                // built with the no-arg constructor records null.
                PayService.getInstance().setPaymentOption(orderId,paymentOption);
                payService.submitOrder(this);
            } else {
                onError("option task payService is null");
            }
        }

        /**
         * Same check chain as CardTask.dispatch; it differs only in its error texts and in calling
         * payOption.
         */
        @Override
        public void dispatch() {
            String errorMsg;
            if (!TextUtils.isEmpty(this.orderId)) {
                PayClient payService = PayService.getPayClient(this.orderId);
                boolean unlegal;
                if (payService != null) {
                    PayOrderHandler hand = payService.session;
                    if (hand != null && hand.order != null) {
                        unlegal = hand.checkPayType(this);
                        if (!unlegal) {
                            unlegal = hand.checkPhoneNumber();
                            if (!unlegal) {
                                if (hand.cashFreeOrder == null) {
                                    hand.fail("PayOrderImpl the mPayTypeOrderImpl obj is null");
                                    return;
                                }

                                hand.cashFreeOrder.payOption(this);
                            }
                        }

                    }
                    return;
                }
                errorMsg = "option task payService is null";
            } else {
                errorMsg = "option task orderId is null";
            }

            onError(errorMsg);
        }
    }

    /**
     * UPI task carrying a payToken and a PayChannel; its option is fixed to UPI by the main
     * constructor and by start.
     */
    public static class UpiTask extends PayTask {
        public BasePayTask.LogTag.PayChannel callback;

        public UpiTask(String payToken, BasePayTask.LogTag.PayChannel stat) {
            this.payToken = payToken;
            this.callback = stat;
            this.paymentOption = PaymentOption.UPI;
        }

        public UpiTask() {
        }

        @Override
        public void start(String orderId, ResultCallback listener, LifecycleOwner lifecycleOwner) {
            super.start(orderId, listener,lifecycleOwner);
            this.orderId = orderId;
            PayClient payService = PayService.getPayClient(orderId);
            if (payService != null) {
                // UPI is recorded here even when the no-arg constructor left paymentOption null.
                PayService.getInstance().setPaymentOption(orderId,PaymentOption.UPI);
                payService.submitOrder(this);
            } else {
                onError("upi task payService is null");
            }
        }

        /**
         * Same check chain as the other tasks, ending in payUpi.
         */
        @Override
        public void dispatch() {
            String errorMsg;
            if (!TextUtils.isEmpty(this.orderId)) {
                PayClient payService = PayService.getPayClient(this.orderId);
                boolean unlegal;
                if (payService != null) {
                    PayOrderHandler hand = payService.session;
                    if (hand != null && hand.order != null) {
                        unlegal = hand.checkPayType(this);
                        if (!unlegal) {
                            unlegal = hand.checkPhoneNumber();
                            if (!unlegal) {
                                if (hand.cashFreeOrder == null) {
                                    hand.fail("PayOrderImpl the mPayOrderImpl obj is null");
                                    return;
                                }

                                hand.cashFreeOrder.payUpi(this);
                            }
                        }

                    }
                    return;
                }
                errorMsg = "upi task payService is null";
            } else {
                errorMsg = "upi task orderId is null";
            }

            onError(errorMsg);
        }
    }

    /**
     * Simple pay task with no inputs of its own; it is started through begin, since the inherited
     * start submits nothing.
     */
    public static class SimplePayTask extends PayTask {

        public SimplePayTask() {
            this.paymentOption = PaymentOption.SimplePay;
        }

        /**
         * Use begin, not start: the inherited start only reports onStart and submits nothing.
         * With no listener, every callback only logs, and no lifecycle observer is added.
         */
        public void begin(String orderId) {
            super.start(orderId, null, null);
            this.orderId = orderId;
            PayClient payService = PayService.getPayClient(orderId);
            if (payService != null) {
                // PayService records the option under this.orderId, the value just copied from the
                // argument.
                PayService.getInstance().setPaymentOption(this.orderId,PaymentOption.SimplePay);
                payService.submitOrder(this);
            } else {
                onError("simple task payService is null");
            }
        }

        /**
         * Same check chain as the other tasks, ending in paySimple.
         */
        @Override
        public void dispatch() {
            String errorMsg;
            if (!TextUtils.isEmpty(this.orderId)) {
                PayClient payService = PayService.getPayClient(this.orderId);
                boolean unlegal;
                if (payService != null) {
                    PayOrderHandler hand = payService.session;
                    if (hand != null && hand.order != null) {
                        unlegal = hand.checkPayType(this);
                        if (!unlegal) {
                            unlegal = hand.checkPhoneNumber();
                            if (!unlegal) {
                                if (hand.cashFreeOrder == null) {
                                    hand.fail("PayOrderImpl the mPayOrderImpl obj is null");
                                    return;
                                }

                                hand.cashFreeOrder.paySimple(this);
                            }
                        }

                    }
                    return;
                }
                errorMsg = "simple task payService is null";
            } else {
                errorMsg = "simple task orderId is null";
            }

            onError(errorMsg);
        }
    }

    /**
     * Web pay task started like SimplePayTask, through begin with no listener.
     */
    public static class WebPayTask extends PayTask {

        public WebPayTask(WebView webView) {
            this.paymentOption = PaymentOption.WebPay;
        }

        /**
         * Passes null listener and lifecycle to start, so onStart, errors and finish events appear
         * only in the log.
         */
        public void begin(String orderId) {
            super.start(orderId, null, null);
            this.orderId = orderId;
            PayClient payService = PayService.getPayClient(orderId);
            if (payService != null) {
                PayService.getInstance().setPaymentOption(this.orderId,PaymentOption.WebPay);
                payService.submitOrder(this);
            } else {
                onError("webPay task payService is null");
            }
        }

        /**
         * Same check chain as the other tasks, ending in payWebPay.
         */
        @Override
        public void dispatch() {
            String errorMsg;
            if (!TextUtils.isEmpty(this.orderId)) {
                PayClient payService = PayService.getPayClient(this.orderId);
                boolean unlegal;
                if (payService != null) {
                    PayOrderHandler hand = payService.session;
                    if (hand != null && hand.order != null) {
                        unlegal = hand.checkPayType(this);
                        if (!unlegal) {
                            unlegal = hand.checkPhoneNumber();
                            if (!unlegal) {
                                if (hand.cashFreeOrder == null) {
                                    hand.fail("PayOrderImpl the mPayOrderImpl obj is null");
                                    return;
                                }

                                hand.cashFreeOrder.payWebPay(this);
                            }
                        }

                    }
                    return;
                }
                errorMsg = "webPay task payService is null";
            } else {
                errorMsg = "webPay task orderId is null";
            }

            onError(errorMsg);
        }
    }

    /**
     * Set by the SimplePayTask and WebPayTask constructors and by the argument constructors of the
     * other three; the no-arg CardTask, OptionTask and UpiTask constructors leave it null.
     */
    public PaymentOption paymentOption;
    /**
     * Only the OptionTask and UpiTask constructors set it.
     */
    public String payToken;
    /**
     * Subclasses assign it after super.start, so it still holds its previous value, null on first
     * use, while onStart runs; dispatch needs it set.
     */
    public String orderId;

    public final Logger.Tag logger = new Logger.Tag("PayTask");
    /**
     * Null when none was given or after ON_DESTROY; every relay below checks it before use.
     */
    public ResultCallback listener;

    /**
     * Stores the listener, observes the lifecycle owner when one is given, then reports onStart
     * right away. A null listener leaves every callback log-only.
     */
    public void start(String orderId, ResultCallback listener, LifecycleOwner lifecycleOwner) {
        // Stored before onStart is sent, so the listener receives that first event.
        this.listener = listener;
        if (lifecycleOwner != null) {
            // the listener is dropped when its screen goes
            lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    this.listener = null;
                }
            });
        }
        // This onStart marks the start of the task, not a finished
        // payment.
        onStart();
    }

    @Override
    public void onStart() {
        // The log shows true or false for whether a listener is attached, which tells when events
        // were only logged.
        Logger.info(logger,("onStart " + (this.listener != null)));
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    @Override
    public void onError(String error) {
        // The log keeps the message even when no listener receives it.
        Logger.error(logger,("onError :" + error + ", " + (this.listener != null)));
        // Errors also send onFinish to the listener; onStart and onPayOrderFinish do not.
        if (this.listener != null) {
            this.listener.onError(error);
            this.listener.onFinish();
        }
    }

    @Override
    public void onPayOrderFinish() {
        // This call is the trigger for dispatch, so it runs even when the listener was cleared by
        // ON_DESTROY.
        Logger.info(logger,("onPayOrderFinish " + (this.listener != null)));
        if (this.listener != null) {
            this.listener.onPayOrderFinish();
        }
        // Dispatch runs only from here. The listener hears onPayOrderFinish first, then the task goes to
        // the channel.
        dispatch();
    }

    /**
     * Logged at warn level; like onError it closes with onFinish, and unlike onPayOrderFinish it
     * does not dispatch.
     */
    @Override
    public void onRequestFinish() {
        Logger.warn(logger,("onRequestFinish " + (this.listener != null)));
        if (this.listener != null) {
            this.listener.onRequestFinish();
            this.listener.onFinish();
        }
    }

    /**
     * Each subclass runs the same lookup and checks and routes itself to its own BasePayOrder pay
     * method.
     */
    public abstract void dispatch();
}
