/*
 * Lays out a pay-option list screen: a RecyclerView with a vertical LinearLayoutManager.
 * Subclasses set the adapter and name the empty text. A layout listener ties the empty tip to the
 * adapter's item count on every layout pass, and reset clears the list back to the state with no
 * tip.
 */
package com.lanreza.paysdk.pay.mvp.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanreza.paysdk.R;

/**
 * A list screen of the pay flow (saved cards, banks, UPI apps, wallets): the amount, the list, and
 * a tip when the list is empty.
 */
public abstract class PayOptionsSelectionActivity<T> extends AbstractBasePayActivity {

    public TextView amountView;
    public TextView emptyTipView;
    public RecyclerView listView;

    /** The text shown when the list is empty. */
    public abstract int getEmptyTipRes();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        amountView = findViewById(R.id.pay_tv_amount);
        emptyTipView = findViewById(R.id.pay_tv_empty_tip);
        listView = findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        emptyTipView.setText(getEmptyTipRes());
        // Runs after every layout pass. With no adapter the tip is hidden; with one, it shows only
        // at zero items, for example after the adapter's list empties and the view lays out again.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            RecyclerView.Adapter<?> adapter = listView.getAdapter();
            emptyTipView.setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        });
    }

    public void showPayAmount(String amount) {
        amountView.setText(getString(R.string.pay_native_pay_amount, amount));
    }

    /** Back to an empty list. */
    public void reset() {
        // With no adapter, the layout listener keeps the tip hidden until a new adapter reports
        // zero items.
        listView.setAdapter(null);
        emptyTipView.setVisibility(View.GONE);
    }
}
