/*
 * Binds PayNativeListData rows as header rows or icon rows, taking each row's type straight from
 * its viewType field. No method here adds to the public items list, so it is filled from outside,
 * and getItemCount, getItemViewType and binding all read it directly. A click on any row goes
 * through the host field, which must be set and be a PayNativeFragment, to that fragment's
 * payPresenter. An icon row either shows a drawable the item already holds or calls
 * CardStore.loadIcon with the item's iconUri.
 */
package app.pay.list.item;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.http.CardStore;
import app.pay.home.PayNativeFragment;
import app.pay.home.PayNativeBase;
import app.pay.util.FastClickGuard;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.PayNativeListData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the native pay list. Unlike BaseListAdapter, each row's type comes straight from the
 * item's viewType field, and clicks go to the host's presenter.
 */
public class NativeListAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so the list shows no rows until items are added from outside.
     */
    public List<PayNativeListData> items = new ArrayList<>();
    public Resources resources;
    public Context context;
    /**
     * Stays null until assigned from outside, and while it is null every click is ignored.
     */
    public ListHost host;
    /**
     * Holds the views for any non-zero view type, looked up once here so binding does no
     * findViewById.
     */
    public static class IconItemViewHolder extends RecyclerView.ViewHolder {
        public TextView valueText;
        public ImageView iconView;

        public IconItemViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.pay_tv_value);
            iconView = itemView.findViewById(R.id.pay_iv_icon);
        }
    }
    public static class TextHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public TextHeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.pay_tv_value);
        }
    }

    public NativeListAdapter(Context context) {
        resources = context.getResources();
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every non-zero type shares the icon layout; only type 0 gets the header layout.
        if (viewType != 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nemo_pay_native_list_value_item, parent, false);
            return new IconItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nemo_pay_naive_list_header_item, parent, false);
            return new TextHeaderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PayNativeListData item = items.get(position);
        // Header rows get this listener too, so tapping a header also hands its item to
        // onItemClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored when there is no host or when FastClickGuard.isFastClick()
                // returns true.
                if (host == null || FastClickGuard.isFastClick()) {
                    return;
                }
                // The host must be a PayNativeFragment, or this cast throws. Nothing happens while
                // its presenter is still null.
                PayNativeBase presenter = ((PayNativeFragment)host).payPresenter;
                // The presenter is read at click time, not at bind time, so a presenter assigned
                // after binding still receives clicks.
                if (presenter != null) {
                    presenter.onItemClick(item);
                }
            }
        });

        // view type 0 is a header row, anything else an icon row
        if (item.viewType != 0) {
            // The cast holds because onCreateViewHolder built an IconItemViewHolder for the same
            // non-zero type.
            IconItemViewHolder ivh = (IconItemViewHolder)holder;
            ivh.valueText.setText(item.data);

            //加载网络icon
            if (item.iconDrawable != null) {
                // Clearing the tag means a recycled view no longer carries a previous row's
                // iconUri under tag_list_icon.
                ivh.iconView.setTag(R.id.tag_list_icon, null);
                ivh.iconView.setImageDrawable(item.iconDrawable);
            } else {
                // The uri is stored on the view under tag_list_icon before the load is started,
                // and the wallets drawable is passed as the last argument.
                ivh.iconView.setTag(R.id.tag_list_icon, item.iconUri);
                CardStore.loadIcon(ivh.iconView, item.iconUri, R.drawable.nemo_pay_ic_pay_native_wallets);
            }

        } else {
            TextHeaderViewHolder tvh = (TextHeaderViewHolder)holder;
            tvh.titleText.setText(item.data);
        }
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        final PayNativeListData item = items.get(position);
        // Returns the item's own viewType unchanged, which matches the split in
        // onCreateViewHolder: 0 for a header, anything else for an icon row.
        return item.viewType;
    }

    /**
     * Declares no methods; the click handler casts the host to PayNativeFragment to reach its
     * presenter.
     */
    public interface ListHost {

    }
}
