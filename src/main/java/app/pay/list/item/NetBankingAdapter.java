/*
 * Shows NetBanking models in a header-and-item list built on BaseListAdapter, treating any element
 * that is not a NetBanking as a header. Each bank row tags its icon view with the bank code, calls
 * CardStore.loadIcon with the model's icon and a net-banking drawable, and shows the bank name.
 */
package app.pay.list.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.CardStore;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.HeaderListData;
import com.lanreza.paysdk.pay.model.NetBanking;

import java.util.List;

public class NetBankingAdapter extends BaseListAdapter<NetBankingAdapter.NetBankingViewHolder, NetBanking> {

    public NetBankingAdapter(Context context, List<?> items) {
        super(items);
    }

    @Override
    public boolean isHeader(HeaderListData model) {
        // Elements of any other HeaderListData type become header rows, which the base class binds
        // by name.
        return !(model instanceof NetBanking);
    }

    @Override
    public NetBankingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nemo_pay_native_list_value_item, parent, false);
        return new NetBankingViewHolder(view);
    }

    @Override
    public void bindItem(NetBankingViewHolder holder, NetBanking model) {
        // The tag is set on every bind and before the load call, so a recycled holder no longer
        // carries the code of the bank it showed before.
        holder.iconView.setTag(R.id.tag_list_icon, model.getCode());
        CardStore.loadIcon(holder.iconView, model.getIcon(), R.drawable.nemo_pay_ic_pay_native_net_banking);
        holder.valueText.setText(model.getName());
    }

    public class NetBankingViewHolder extends ItemViewHolder {

        public ImageView iconView;
        public TextView valueText;

        public NetBankingViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.pay_tv_value);
            iconView = itemView.findViewById(R.id.pay_iv_icon);
        }
    }
}
