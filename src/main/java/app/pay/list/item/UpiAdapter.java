/*
 * Shows UpiClient models in a header-and-item list built on BaseListAdapter, with any element that
 * is not a UpiClient treated as a header. Each client row shows the name and a drawable taken
 * directly from the model, with no icon loading and no view tag.
 */
package app.pay.list.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.HeaderListData;
import com.lanreza.paysdk.pay.model.UpiClient;

import java.util.List;

public class UpiAdapter extends BaseListAdapter<UpiAdapter.UpiViewHolder, UpiClient> {

    public UpiAdapter(List<?> items) {
        super(items);
    }
    @Override
    public boolean isHeader(HeaderListData model) {
        // Elements of any other HeaderListData type become header rows, which the base class binds
        // by name.
        return !(model instanceof UpiClient);
    }
    @Override
    public UpiViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nemo_pay_native_list_value_item, parent, false);
        return new UpiViewHolder(view);
    }
    @Override
    public void bindItem(UpiViewHolder holder, UpiClient model) {
        holder.valueText.setText(model.getName());
        // Both the text and the drawable are set on every bind, so a recycled holder shows only
        // this client.
        holder.iconView.setImageDrawable(model.getIcon());
    }

    public class UpiViewHolder extends ItemViewHolder {

        public ImageView iconView;
        public TextView valueText;

        public UpiViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.pay_tv_value);
            iconView = itemView.findViewById(R.id.pay_iv_icon);
        }
    }
}
