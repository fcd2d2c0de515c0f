/*
 * Hosts the cashier home list. onViewCreated inflates the layout and builds a vertical
 * RecyclerView backed by a NativeListAdapter. onActivityCreated then creates the HomePresenter and
 * starts loading the order and the home config. In the fragment lifecycle onViewCreated comes
 * first, so the adapter already exists when those loads start. The list view and adapter are
 * public fields, and presenter callbacks cast the host to this class to fill them. onDestroy
 * detaches the presenter and cancels a load task that is still running.
 */
package app.pay.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.pay.list.item.NativeListAdapter;
import app.util.MainThreadPoster;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;

public class PayNativeFragment extends BaseFragment implements NativeListAdapter.ListHost, PayNativeHost<PayNativeBase> {

    public TextView amountView;
    public RecyclerView listView;
    public NativeListAdapter adapter;
    public AbstractBasePayActivity activity;
    public MainThreadPoster.RequestTask loadTask;
    /**
     * This must be set before onActivityCreated, because that is where it is passed to loadOrder.
     */
    public String orderId;
    public PayNativeBase payPresenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity stays null for any other host activity, and showLoading then does nothing.
        if (getActivity() instanceof AbstractBasePayActivity) {
            activity = (AbstractBasePayActivity) getActivity();
        }
        // activity may still be null here and is passed to the presenter as it is.
        HomePresenter presenter = new HomePresenter(activity, this);
        payPresenter = presenter;
        presenter.loadOrder(orderId);
        payPresenter.loadHomeConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nemo_pay_native_main_frm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        amountView = view.findViewById(R.id.pay_tv_amount);
        listView = view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
        adapter = new NativeListAdapter(getContext());
        // Setting the host lets the adapter call back into this fragment through ListHost.
        adapter.host = this;
        listView.setAdapter(adapter);
        listView.setLayoutManager(manager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (payPresenter != null) {
            payPresenter.detach();
        }
        // A task that has already finished is left in place. Only an unfinished one is cancelled,
        // with interruption allowed, and then cleared.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void showLoading() {
        if (activity != null) {
            activity.showLoading();
        }
    }
}
