/*
 * The base of the pay screens. onCreate sets the layout and wires the title and back arrow.
 * showLoading and hideLoading manage one lazily created dialog. The notify methods only call
 * setResult and don't finish, so the subclass still has to finish; the last result set before that
 * is the one delivered.
 */
package com.lanreza.paysdk.pay.mvp.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import c.a.a.h.dialog.LoadingDialog;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.base.BaseFragmentActivity;
import com.lanreza.paysdk.pay.model.PayError;

/**
 * A pay screen: its title bar, a loading dialog, and the result it hands back to the screen that
 * opened it. The result codes and extras are the ones PayService.onActivityResult reads:
 * RESULT_OK success, 10001 error (errCode, errMsg), 10004 failed (errMsg), 10005 cancelled, each
 * with the orderId.
 */
public abstract class AbstractBasePayActivity extends BaseFragmentActivity {

    /**
     * These codes sit above RESULT_FIRST_USER, so they can't collide with RESULT_OK or
     * RESULT_CANCELED.
     */
    public static final int RESULT_ERROR = 10001;
    public static final int RESULT_FAILED = 10004;
    public static final int RESULT_CANCEL = 10005;

    public TextView titleView;
    /** The screen the host opened (it hands the result back to the host). */
    public boolean isMainPage;
    public LoadingDialog loadingDialog;

    /** The order this screen pays. */
    public abstract String getOrderId();

    public int getLayoutId() {
        return R.layout.nemo_pay_act_pay_list;
    }

    /** A screen that only shows loading uses this layout instead of getLayoutId's. */
    public int getLoadingLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-zero getLoadingLayoutId takes precedence over getLayoutId.
        setContentView(getLoadingLayoutId() != 0 ? getLoadingLayoutId() : getLayoutId());
        titleView = findViewById(R.id.top_title);
        // Layouts may lack a back arrow or a title: back is checked here, and titleView in
        // setPageTitle.
        View back = findViewById(R.id.back_ic);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
    }

    public void setPageTitle(int titleId) {
        setPageTitle(getString(titleId));
    }

    public void setPageTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void addFragment(Fragment fragment, int containerId) {
        replaceFragment(fragment, containerId);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Shows only while the dialog's context is valid and the dialog isn't already up, so
        // repeated calls show it once.
        if (loadingDialog.isContextValid() && !loadingDialog.dialog.isShowing()) {
            loadingDialog.dialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void notifyPaySuccess(String orderId) {
        setResult(RESULT_OK, resultIntent(orderId));
    }

    public void notifyPayFailed(String orderId, String reason) {
        setResult(RESULT_FAILED, resultIntent(orderId).putExtra("errMsg", reason));
    }

    public void notifyPayCancel(String orderId) {
        setResult(RESULT_CANCEL, resultIntent(orderId));
    }

    public void notifyPayError(String orderId, PayError error) {
        setResult(RESULT_ERROR, resultIntent(orderId).putExtra("errCode", error.getCode()).putExtra("errMsg", error.getMsg()));
    }

    /** Tells the user why the order was refused (a bad or expired token). */
    public void showTokenError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Every result carries the orderId extra; the failure methods add errMsg and, for errors,
     * errCode.
     */
    static Intent resultIntent(String orderId) {
        return new Intent().putExtra("orderId", orderId);
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog doesn't outlive the activity's window.
        hideLoading();
        super.onDestroy();
    }
}
