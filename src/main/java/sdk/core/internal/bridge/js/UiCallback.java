/*
 * Implemented by the checkout activity; PaymentJsBridge and SmsBridge call it on the main thread.
 */
package sdk.core.internal.bridge.js;

/** What the checkout page asks of the screen: the customer id and OTP panels. */
public interface UiCallback {
    void showCustIdUI(String label);

    void showOtpUI(int maxLength, int minLength);

    void hideActionUI();

    void loginTriggered();
}
