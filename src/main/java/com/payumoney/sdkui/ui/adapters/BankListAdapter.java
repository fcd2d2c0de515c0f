/*
 * Shows a RecyclerView list of OrderDetails entries as bank rows, each with a name and a logo
 * fetched through AssetDownloadManager, plus one trailing "more banks" row when showMoreItem is
 * set. Tapping a bank row stores its position in selectedIndex, tells the BankSelectionListener
 * and rebinds every row so only that row is drawn selected. Tapping the trailing row's text calls
 * onMoreBanksClicked instead. getItemCount and bindViewHolder share one rule: positions from
 * banks.size() upward belong to the trailing row.
 */
package com.payumoney.sdkui.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.payumoney.core.entity.OrderDetails;
import com.payumoney.graphics.AssetDownloadManager;
import com.payumoney.graphics.ImageCallback;
import com.payumoney.sdkui.R;
import com.payumoney.sdkui.ui.utils.UiUtils;

import java.util.List;

/*
* Adapter for displaying banks, with an optional "more banks" item after the last bank
* */
public class BankListAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final BankSelectionListener listener;
    /**
     * The list passed in is kept as is. Its size decides which positions are banks, so any change
     * to it needs a notify call before the next bind.
     */
    private final List<OrderDetails> banks;
    private boolean showMoreItem = false;
    /**
     * Adapter position of the selected bank row. The value -1 means none, and then no row matches
     * it in bindViewHolder.
     */
    private int selectedIndex = -1;

    public interface BankSelectionListener{
        void onBankSelected(OrderDetails bank);
        void onMoreBanksClicked();
    }

    public BankListAdapter(Context context, List<OrderDetails> data, BankSelectionListener listener, boolean showMoreItem) {
        this.context = context;
        this.banks = data;
        this.listener = listener;
        this.showMoreItem = showMoreItem;
    }

    class BankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        ImageView logoImage;
        TextView moreText;
        RelativeLayout container;

        BankViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.textview_recyclerview_item);
            logoImage = (ImageView) itemView.findViewById(R.id.imageview_recyclerview_item);
            moreText = (TextView) itemView.findViewById(R.id.view_more_bank);
            container = (RelativeLayout) itemView.findViewById(R.id.static_bank_item_layout);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only bank rows can be selected; the trailing row sits at index banks.size() and is
            // handled by its moreText listener. getAdapterPosition can return -1
            // (RecyclerView.NO_POSITION) for a holder not yet laid out; that passes this test and
            // is caught by the check below.
            if (getAdapterPosition() < banks.size()) {
                selectedIndex = getAdapterPosition();
                if (selectedIndex != -1) {
                    listener.onBankSelected(banks.get(selectedIndex));
                    // Rebinds every row so the old selection loses its selected state and the new
                    // one gains it.
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void setSelectedIndex(int position) {
        // Only stores the index. Rows show it the next time they are bound, so the caller must
        // trigger a rebind.
        this.selectedIndex = position;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankViewHolder bankViewHolder = (BankViewHolder) holder;
        bindViewHolder(bankViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBankViewHolder(parent, viewType);
    }

    public BankViewHolder createBankViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.static_bank_item, parent, false);
        return new BankViewHolder(itemView);
    }

    public void bindViewHolder(final BankViewHolder holder, int position) {
        // Positions past the bank list can only be the "more banks" item
        if (position >= banks.size()) {
            if (showMoreItem) {
                // A recycled holder may have shown a bank, so the name and logo are hidden here
                // and shown again in the bank branch.
                holder.moreText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                holder.logoImage.setVisibility(View.GONE);
                holder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMoreBanksClicked();
                    }
                });
            } else {
                // Not reached through getItemCount, which only yields positions past the list when
                // showMoreItem is set.
                holder.moreText.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.GONE);
            }
        } else {
            holder.moreText.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.logoImage.setVisibility(View.VISIBLE);
            // The selector background and the selected flag are reset on every bind, so a recycled
            // row never keeps another row's highlight.
            holder.container.setBackgroundDrawable(UiUtils.getSelectorDrawable(context, ContextCompat.getColor(context, R.color.light_gray)));
            holder.container.setSelected(position == selectedIndex);

            // The label is getCity() unless it is null, empty or the text "null" in any letter
            // case. In that case getCustomerName() is shown.
            if (banks.get(holder.getAdapterPosition()).getCity() != null && !banks.get(holder.getAdapterPosition()).getCity().equalsIgnoreCase("null") && !banks.get(holder.getAdapterPosition()).getCity().isEmpty()) {
                holder.nameText.setText(banks.get(holder.getAdapterPosition()).getCity());
            } else {
                holder.nameText.setText(banks.get(holder.getAdapterPosition()).getCustomerName());
            }
            // The logo is looked up by getOrderId(). The loaded and fallback bitmaps are applied
            // the same way, to the holder this callback captured.
            AssetDownloadManager.getInstance().getStaticBankLogo(banks.get(holder.getAdapterPosition()).getOrderId(), new ImageCallback() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                    holder.logoImage.setImageDrawable(bd);
                }

                @Override
                public void onFallback(final Bitmap bitmap) {
                    BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                    holder.logoImage.setImageDrawable(bd);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the trailing row: with 5 banks and showMoreItem set there are 6
        // items, and position 5 is the more-banks row.
        if (showMoreItem) {
            return banks.size() + 1;
        } else {
            return banks.size();
        }
    }
}
