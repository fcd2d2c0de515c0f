package app.pay.home;

/**
 * Declares no members. Callers cast a host to PayNativeFragment to reach its list.
 */
public interface PayNativeHost<P> {
}
