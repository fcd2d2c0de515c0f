package app.pay.upi;

/**
 * Marker type for the UPI screen; the presenter casts it to UpiClientActivity.
 */
public interface UpiView<T> {

}
