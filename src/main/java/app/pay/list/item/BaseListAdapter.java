/*
 * Provides a RecyclerView adapter base for lists that mix header rows with item rows of one model
 * type E. Subclasses decide which models are headers and how item rows are built and bound.
 * getItemViewType maps headers to type 1 and all other rows to 2. onCreateViewHolder inflates the
 * shared header layout for type 1 and hands every other type to createItemViewHolder. Binding sets
 * a header's title directly, while an item row gets a click listener that reports to the public
 * listener field before its holder goes to bindItem.
 */
package app.pay.list.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pay.util.FastClickGuard;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.HeaderListData;

import java.util.ArrayList;
import java.util.List;

/**
 * VH is the subclass's item holder and E its item model, but the adapter itself is a raw
 * RecyclerView.Adapter, so the overridden methods take plain ViewHolders and cast them.
 */
public abstract class BaseListAdapter<VH extends BaseListAdapter.ItemViewHolder, E extends HeaderListData>
        extends RecyclerView.Adapter {

    public List<E> items;
    public OnItemClickListener listener;

    /**
     * Copies the given list into a fresh ArrayList, so later adds or removes on the caller's list
     * do not show here. The unchecked cast does not check elements against E, and a null list
     * makes addAll throw.
     */
    public BaseListAdapter(List<?> items) {
        this.items = new ArrayList<>();
        this.items.addAll((List<E>) items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nemo_pay_naive_list_header_item, parent, false);
            return new HeaderViewHolder(view);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final E model = items.get(position);
        // Header rows return early, so they get no click listener and never reach bindItem; the
        // cast holds because getItemViewType gave them type 1.
        if (isHeader(model)) {
            HeaderViewHolder hvh = (HeaderViewHolder)holder;
            hvh.titleView.setText(model.getName());
            return;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is dropped while no listener is set or when
                // FastClickGuard.isFastClick() returns true.
                if (listener == null || FastClickGuard.isFastClick()) {
                    return;
                }

                // The item is read again at click time, using the position captured when the row
                // was bound.
                listener.onItemClick(v, items.get(position), position);
            }
        });
        // This unchecked cast relies on createItemViewHolder having built every non-header holder.
        bindItem((VH)holder, model);
    }


    public abstract boolean isHeader(HeaderListData model);
    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);
    public abstract void bindItem(VH holder, E model);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        E model = items.get(position);
        // 1 marks a header row and 2 an item row; onCreateViewHolder only tests for 1.
        return isHeader(model) ? 1 : 2;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.pay_tv_value);
        }
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener<E extends HeaderListData> {

        void onItemClick(View v, E item, int position);
    }
}
