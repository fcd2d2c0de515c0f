package app.pay.home;

/**
 * The cashier page's host; callers cast it to PayNativeFragment to reach its list.
 */
public interface PayNativeHost<P> {
    /** Shows the loading view while the list loads or a payment starts. */
    void showLoading();
}
