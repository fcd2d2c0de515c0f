/*
 * Reacts to an order-history lookup for the cashier list. On success it puts the loaded entry and
 * a new header row into the list of the presenter's fragment, and on failure it only logs. Nothing
 * is inserted when the presenter has no view or the fragment has no adapter yet.
 */
package app.pay.home;

import androidx.recyclerview.widget.RecyclerView;

import app.pay.list.item.NativeListAdapter;
import app.pay.sdk.feature.helper.OrderStatusHelper;
import app.util.Logger;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.PayNativeListData;

/**
 * Inserts the loaded history entry, under a preferred-payment header, ahead of the first
 * header with a higher priority.
 */
public class HistoryLoadCallback implements OrderStatusHelper.Callback {

    public final HomePresenter presenter;

    public HistoryLoadCallback(HomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onHistoryLoaded(PayNativeListData historyData) {
        Logger.info(HomePresenter.TAG, "startLoadHistory onSuccess :" + historyData.data);
        PayNativeHost<?> host = presenter.view;
        if (host != null) {
            // The priority is compared only with header rows (viewType 0), so the new section
            // lands between whole sections. For example, with headers of priority 1 and 3 and a
            // priority of 2, it goes before the header with 3.
            int priority = presenter.recentlyPriority;
            PayNativeFragment fragment = (PayNativeFragment) host;
            NativeListAdapter adapter = fragment.adapter;
            if (adapter != null) {
                RecyclerView listView = fragment.listView;
                int size = adapter.items.size();
                int position;
                // If no header ranks higher, the loop ends at size and the section is appended at
                // the end.
                for (position = 0; position < size; position++) {
                    PayNativeListData item = adapter.items.get(position);
                    if (item.viewType == 0 && priority < item.priority) {
                        break;
                    }
                }
                if (position > adapter.items.size()) {
                    position = adapter.items.size();
                }
                // Both rows go in at the same index, history first, so the header added second
                // sits above it: the header is at position and the entry at position + 1.
                adapter.items.add(position, historyData);
                adapter.items.add(position,
                        new PayNativeListData.Builder(0, adapter.context.getString(R.string.pay_native_preferred_payment)).priority(priority)
                        .enable(1).build());
                // The count of 2 matches the two rows added above.
                adapter.notifyItemRangeInserted(position, 2);
                // The view is scrolled to the top so that a section inserted at the very top is
                // shown.
                if (position == 0 && adapter.items.size() > 0 && listView != null) {
                    listView.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void onHistoryLoadFail() {
        Logger.info(HomePresenter.TAG, "startLoadHistory onFail");
    }
}
