/*
 * Shows the outcome page for one order according to resultState, and is drawn once from
 * onViewCreated. Each state inflates its own ViewStub layout and sets the title text, colour and
 * icon. A success also reads the order from PayService. For card payments it stores a preference
 * flag, and for other options it hands the pending PayTask to OrderStatusHelper for a status
 * check. orderId and resultState must be set before the view is created, because showResult is
 * only called from onViewCreated.
 */
package app.pay.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.http.CardStore;
import app.pay.sdk.feature.helper.OrderStatusHelper;
import c.a.a.h.pay.PayOrderHandler;
import impl.PayTask;
import app.pay.sdk.util.PreferenceStore;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;

public class ResultFragment extends BaseFragment {

    public String orderId;
    /**
     * Once a result has been drawn this stays true and later calls return early. This matters
     * because a ViewStub can be inflated only once.
     */
    public boolean resultShown;
    public ResultState resultState = ResultState.NULL;

    public final void showResult(View view) {
        if (resultState == ResultState.NULL
                || view == null
                || resultShown) {
            return;
        }
        // Only the failure and pending cases use this, at the shared tail. The success case sets
        // its own icon and returns early.
        int drawableId;
        TextView titleView = view.findViewById(R.id.pay_complete_tv_title);
        ImageView iconView = view.findViewById(R.id.pay_complete_iv_icon);
        switch (resultState) {
            // The order id text view belongs to the layout inflated from the stub, so it can only
            // be found after inflate().
            case FAILED_ERROR1:
                ((ViewStub) view.findViewById(R.id.pay_complete_layout_fail)).inflate();
                ((TextView) view.findViewById(R.id.pay_complete_tv_orderid)).setText(orderId);
                titleView.setText(R.string.pay_complete_fail_title);
                titleView.setTextColor(view.getResources().getColor(R.color.pay_native_complete_fail_title_color));
                drawableId = R.drawable.nemo_pay_ic_pay_complete_fail;
                break;

            // This second failure layout shows no order id.
            case FAILED_ERROR2:
                ((ViewStub) view.findViewById(R.id.pay_complete_layout_fail2)).inflate();
                titleView.setText(R.string.pay_complete_fail_title);
                titleView.setTextColor(view.getResources().getColor(R.color.pay_native_complete_fail_title_color));
                drawableId = R.drawable.nemo_pay_ic_pay_complete_fail;
                break;

            case PENDING:
                ((ViewStub) view.findViewById(R.id.pay_complete_layout_pending)).inflate();
                ((TextView) view.findViewById(R.id.pay_complete_tv_orderid)).setText(orderId);
                titleView.setText(R.string.pay_complete_pending_title);
                titleView.setTextColor(view.getResources().getColor(R.color.pay_native_complete_pending_title_color));
                drawableId = R.drawable.nemo_pay_ic_pay_complete_pending;
                break;

            case SUCCESSFUL:
                ((ViewStub) view.findViewById(R.id.pay_complete_layout_success)).inflate();
                TextView textView = view.findViewById(R.id.pay_native_complete_success_text);
                textView.setText(view.getResources().getString(R.string.pay_native_pay_amount, PayService.getInstance().getPayAmount(orderId)));
                titleView.setTextColor(view.getResources().getColor(R.color.pay_native_complete_success_title_color));
                titleView.setText(R.string.pay_complete_success_title);
                iconView.setImageResource(R.drawable.nemo_pay_ic_pay_complete_success);
                // The flag is set before the order lookups, so the early returns below still mark
                // the page as drawn.
                resultShown = true;
                PayOrder payOrder = PayService.getInstance().getPayOrder(orderId);
                if (payOrder == null) {
                    return;
                }
                PaymentOption paymentOption = PayService.getInstance().getPaymentOption(orderId);
                // For card payments the flag under key + "_card" is written only when a context is
                // attached, the key is not empty and isRealPhone() is true.
                if (PaymentOption.CARD == paymentOption) {
                    Context context = getContext();
                    String key = CardStore.buildCardKey(payOrder);
                    if (context != null && !TextUtils.isEmpty(key)) {
                        if (payOrder.isRealPhone()) {
                            PreferenceStore.put(context, key + "_card", true);
                        }
                    }
                } else {
                    // Other options need the PayTask kept on the client's session. If there is no
                    // session or no callback, the method ends without a status check.
                    PayTask payTask = null;
                    PayOrderHandler payOrderHandler = PayService.getPayClient(orderId).session;
                    if (payOrderHandler != null) {
                        payTask = payOrderHandler.resultCallback;
                    }
                    if (payTask == null) {
                        return;
                    }
                    // The pay type is worked out from the task's own payment option and token.
                    OrderStatusHelper.checkOrderStatus(getContext(), payOrder.getPayType(payTask.paymentOption, payTask.payToken), paymentOption, payTask);
                }
                return;
            default:
                return;
        }
        // This tail runs for the two failure states and for pending.
        iconView.setImageResource(drawableId);
        resultShown = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nemo_pay_native_complete_frm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showResult(view);
    }

    /**
     * NULL is the starting value and means there is no result to show yet.
     */
    public enum ResultState {
        SUCCESSFUL,
        PENDING,
        FAILED_ERROR1,
        FAILED_ERROR2,
        NULL
    }
}
