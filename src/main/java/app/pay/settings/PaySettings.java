/*
 * A single shared holder that the host sets. JsBridge reads resultListener when it is built, so a
 * listener set later doesn't reach an existing bridge.
 */
package app.pay.settings;

import com.lanreza.paysdk.BackPressHandler;
import com.lanreza.paysdk.PanCardListener;
import com.lanreza.paysdk.PayResultListener;

/**
 * The host's listeners: PAN card results, web login results and the cashier's back key.
 */
public final class PaySettings {
    public static final PaySettings instance = new PaySettings();

    public PanCardListener panCardListener;
    public PayResultListener resultListener;
    public BackPressHandler backPressHandler;
}
