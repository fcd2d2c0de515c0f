/*
 * Looks up the amount and order id texts inside the toolbar once, at construction; if the
 * toolbar's layout lacks either id, that field is null.
 */
package sdk.core.internal.ui.checkout;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cashfree.pg.R;

/** The checkout toolbar and its amount and order id texts. */
public class ToolbarViews {
    public final Toolbar toolbar;
    public final TextView amountText;
    public final TextView orderIdText;

    public ToolbarViews(Toolbar toolbar) {
        this.toolbar = toolbar;
        amountText = toolbar.findViewById(R.id.cf_tv_amount);
        orderIdText = toolbar.findViewById(R.id.cf_tv_order_id);
    }
}
