/*
 * Pure shared state: a static launcher reference that anyone may set or read, plus enums whose
 * names double as strings. For example, the TransactionStatus names become the txStatus values
 * that BasePaymentActivity reports.
 */
package sdk.payment.core.tracking;

import com.cashfree.pg.PaymentLauncher;

/**
 * The Cashfree launcher's state: the launcher, the ways to pay, the transaction statuses and the
 * events it logs.
 */
public final class SdkState {

    /** The one launcher (PaymentLauncher.getInstance). */
    public static PaymentLauncher instance;

    private SdkState() {
    }

    public enum PaymentMode {
        NORMAL, UPI, AMAZON_PAY, GPAY, PHONE_PAY
    }

    public enum TransactionStatus {
        SUCCESS, FAILED, CANCELLED, PENDING, FLAGGED
    }

    /**
     * EventLogger prints these names as they stand.
     */
    public enum Event {
        REDIRECT_OUTSIDE_THE_APP, REDIRECT_BACK_TO_APP, AMAZON_PAY_OPENED, GPAY_OPENED, GPAY_ERROR,
        PHONEPE_OPENED, UPI_APP_OPENED, UPI_LIST_OPENED, WEBVIEW_CHECKOUT_OPENED, ACTION_TEMP_REQUEST,
        NAV_BACK_PRESS, NB_LOGIN_TRIG, SET_SAVED_CUST_ID, CUST_ID_RESTORED, CUST_ID_UI_SHOWN
    }
}
