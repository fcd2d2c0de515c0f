/*
 * Shows Card models in a header-and-item list built on BaseListAdapter, where any element that is
 * not a Card becomes a header row. Each card row uses the value-item layout with an icon and text,
 * and a card flagged as the add-card entry shows its name and an add icon instead of a masked
 * number.
 */
package app.pay.list.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.Card;
import com.lanreza.paysdk.pay.model.HeaderListData;

import java.util.List;

public class CardAdapter extends BaseListAdapter<CardAdapter.CardViewHolder, Card> {

    public CardAdapter(List<?> items) {
        super(items);
    }

    @Override
    public boolean isHeader(HeaderListData model) {
        // Elements of any other HeaderListData type become header rows, which the base class binds
        // by name.
        return !(model instanceof Card);
    }

    @Override
    public CardViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every item row, since the base class calls this only for type 2.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nemo_pay_native_list_value_item, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void bindItem(CardViewHolder holder, Card model) {
        // Both branches set the text and the icon, so a recycled holder keeps nothing from the
        // card it showed before.
        if (model.isAddCard()) {
            holder.valueText.setText(model.getName());
            holder.iconView.setImageResource(R.drawable.nemo_pay_ic_pay_native_add_card);
        } else {
            holder.valueText.setText(model.getMaskedCard());
            holder.iconView.setImageResource(R.drawable.nemo_pay_ic_pay_native_card);
        }
    }

    public class CardViewHolder extends ItemViewHolder {
        public ImageView iconView;
        public TextView valueText;

        public CardViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.pay_tv_value);
            iconView = itemView.findViewById(R.id.pay_iv_icon);
        }
    }
}
