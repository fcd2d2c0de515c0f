package app.pay.home;

import android.text.TextUtils;

import app.http.CardStore;
import app.pay.list.item.NativeListAdapter;
import app.common.PayOptionListener;
import app.util.Logger;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.PayNativeListData;

/**
 * Adds the Google Pay row to the native pay list when the option becomes available. Otherwise it
 * only logs that Google Pay is not ready.
 */
public class GooglePayInserter implements PayOptionListener {
    public final HomePresenter presenter;

    public GooglePayInserter(HomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onUnavailable() {
        Logger.warn(HomePresenter.TAG, "GooglePay is not ready");
    }

    /**
     * Inserts Google Pay into the wallets section, ahead of the first entry with a higher
     * priority or ahead of the next section header.
     */
    @Override
    public void onAvailable() {
        PayNativeHost<?> host = presenter.view;
        if (host != null) {
            int priority = presenter.promoPriority;
            // Assumes the host is a PayNativeFragment. Any other host type throws
            // ClassCastException here.
            NativeListAdapter adapter = ((PayNativeFragment) host).adapter;
            if (adapter != null) {
                int size = adapter.items.size();
                String header = adapter.context.getString(R.string.pay_native_wallets_options_header);
                boolean inWallets = false;
                // Past the last row stands an empty header, so a wallets section at the end gets
                // the row at its end too.
                for (int position = 0; position <= size; position++) {
                    PayNativeListData item = position < size ? adapter.items.get(position) : new PayNativeListData.Builder(0, "").build();
                    // A header is a viewType 0 row. The wallets header is the one whose text
                    // matches the wallets string.
                    if (TextUtils.equals(header, item.data) && item.viewType == 0) {
                        inWallets = true;
                    } else if (inWallets) {
                        // Any other header ends the wallets section, so the new row goes at its
                        // end.
                        boolean nextHeader = !TextUtils.equals(header, item.data) && item.viewType == 0;
                        // Equal priority does not stop the scan, so the new row lands after
                        // existing entries of the same priority.
                        if (priority < item.priority || nextHeader) {
                            adapter.items.add(position,
                                    new PayNativeListData.Builder(5, adapter.context.getString(R.string.pay_native_google_pay))
                                    .code("1009").priority(priority).enable(1)
                                    .icon(CardStore.loadIcon(adapter.resources, R.drawable.nemo_pay_ic_pay_native_google_pay)).build());
                            adapter.notifyItemInserted(position);
                            // Returning here keeps the insert to one row per call.
                            return;
                        }
                    }
                }
            }
        }
    }
}
