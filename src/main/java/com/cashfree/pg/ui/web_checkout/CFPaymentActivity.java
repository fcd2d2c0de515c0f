/*
 * Hosts the web checkout. It styles the toolbar from session values and order params, and sets up
 * the WebView with three JavaScript bridges. It then fetches a utility script in the background,
 * with PaymentFormLoader as the success handler and PaymentFormErrorHandler as the error handler.
 * Bridge callbacks arrive through the listener methods, which post runnables that show a
 * customer-ID fragment in the bottom layout or an OTP bottom sheet; hideActionUI removes both. The
 * show tasks share state with this activity through the otpFragmentShown and sheetShown flags and
 * the otpFragment and otpSheet fields, and onPaymentResult passes the final outcome to the
 * response handler.
 */
package com.cashfree.pg.ui.web_checkout;

import sdk.core.internal.bridge.js.CustomerIdListener;
import sdk.core.internal.bridge.js.NbBridge;
import sdk.core.internal.bridge.js.PaymentJsBridge;
import sdk.core.internal.bridge.js.PaymentResultListener;
import sdk.core.internal.bridge.js.SmsBridge;
import sdk.core.internal.bridge.js.UiCallback;
import sdk.payment.core.tracking.SdkState;
import sdk.payment.core.tracking.SdkState.TransactionStatus;
import sdk.core.internal.data.network.RequestExecutor;
import sdk.core.internal.data.network.RequestTask;
import sdk.core.internal.data.network.rest.RestClientFactory;
import sdk.core.internal.data.network.rest.RestClientFactoryImpl;
import sdk.payments.internal.data.session.store.MapSessionStore;
import sdk.payment.core.ui.BasePaymentActivity;
import sdk.core.internal.ui.ResponseHandler;
import sdk.core.internal.ui.checkout.CancelPaymentListener;
import sdk.core.internal.ui.checkout.CheckoutChromeClient;
import sdk.core.internal.ui.checkout.CheckoutWebViewClient;
import sdk.core.internal.ui.checkout.CloseClickListener;
import sdk.core.internal.ui.checkout.OtpFragment;
import sdk.core.internal.ui.checkout.OtpSheetFragment;
import sdk.core.internal.ui.checkout.PaymentFormErrorHandler;
import sdk.core.internal.ui.checkout.PaymentFormLoader;
import sdk.core.internal.ui.checkout.ToolbarViews;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;

import com.cashfree.pg.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class CFPaymentActivity extends BasePaymentActivity implements UiCallback, CustomerIdListener, PaymentResultListener, OtpFragment.Listener, OtpSheetFragment.Listener {

    public CFWebView webView;
    public ProgressBar progressBar;
    /**
     * Track whether the customer-ID fragment and the OTP sheet are on screen. hideActionUI acts
     * only on a view whose flag is set, and OtpSheetShowTask will not open a second sheet while
     * sheetShown is true.
     */
    public boolean otpFragmentShown, sheetShown;
    /**
     * Set only by CustomerIdShowTask and OtpSheetShowTask and null until then, so callbacks that
     * use them depend on the matching UI having been shown first.
     */
    public OtpFragment otpFragment;
    public OtpSheetFragment otpSheet;
    public ToolbarViews toolbarViews;

    /**
     * Static entry point to cancelPayment, which the base activity provides.
     */
    public static void requestCancel(CFPaymentActivity activity) {
        activity.cancelPayment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashfree_payment);
        Toolbar toolbar = findViewById(R.id.cf_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final View closeButton = toolbar.findViewById(R.id.cancel_button);

        webView = findViewById(R.id.web_view_main);
        progressBar = findViewById(R.id.progress_web_view);

        closeButton.setOnClickListener(new CloseClickListener(this));

        progressBar.setVisibility(View.VISIBLE);
        // The bridges are reached from page script, so JavaScript must be enabled for them to be
        // callable.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // The second argument is the name under which page script sees each bridge object, and the
        // page must use exactly these names.
        webView.addJavascriptInterface(new PaymentJsBridge(this), "PaymentJSInterface");
        webView.addJavascriptInterface(new SmsBridge(this), "SMSBridge");
        webView.addJavascriptInterface(new NbBridge(this), "NBBridge");

        webView.setWebChromeClient(new CheckoutChromeClient(this));
        toolbarViews = new ToolbarViews(toolbar);

        // A missing color becomes an empty string, so the isEmpty checks below skip styling. Any
        // non-empty value must be accepted by Color.parseColor, for example "#1A2B3C", or
        // parseColor throws.
        String toolbarColor = paymentSession.store.values.get("color1");
        if (toolbarColor == null) {
            toolbarColor = "";
        }
        String textColor = paymentSession.store.values.get("color2");
        if (textColor == null) {
            textColor = "";
        }
        // An absent key counts as "true" and hides the order ID. Any stored value other than
        // "true" (case-insensitive), such as "yes", parses to false and shows it.
        String defaultHideOrderId = Boolean.TRUE.toString();
        String hideOrderIdValue = paymentSession.store.values.get("hideOrderId");
        boolean hideOrderId = Boolean.parseBoolean(hideOrderIdValue == null ? defaultHideOrderId : hideOrderIdValue);

        // Set toolbar colors when they are provided
        if(!toolbarColor.isEmpty()) {
            toolbarViews.toolbar.setBackgroundColor(Color.parseColor(toolbarColor));
        }

        if(!textColor.isEmpty()) {
            int color = Color.parseColor(textColor);
            toolbarViews.amountText.setTextColor(color);
            toolbarViews.orderIdText.setTextColor(color);
            Toolbar bar = toolbarViews.toolbar;
            // Each icon is wrapped and mutated before tinting, so the tint changes this drawable's
            // own state instead of state shared with other users of the resource.
            Drawable navigationIcon = bar.getNavigationIcon();
            if (navigationIcon != null) {
                Drawable tintedNavigationIcon = DrawableCompat.wrap(navigationIcon);
                DrawableCompat.setTint(tintedNavigationIcon.mutate(), color);
                bar.setNavigationIcon(tintedNavigationIcon);
            }
            Drawable closeIcon = bar.getContext().getResources().getDrawable(R.drawable.ic_close);
            if (closeIcon != null) {
                Drawable tintedCloseIcon = DrawableCompat.wrap(closeIcon);
                DrawableCompat.setTint(tintedCloseIcon.mutate(), color);
                ((ImageView) bar.findViewById(R.id.cancel_button)).setImageDrawable(tintedCloseIcon);
            }
        }

        toolbarViews.orderIdText.setVisibility(hideOrderId ? View.GONE : View.VISIBLE);

        // paymentParams is aliased, not copied, so this is the same map that is later handed to
        // PaymentFormLoader.
        HashMap<String, String> values = paymentParams;
        if (values.containsKey("orderId") && !values.get("orderId").isEmpty()) {
            toolbarViews.orderIdText.setText(String.format("Order  #%s", values.get("orderId")));
        }
        // The amount appears only when both amount and currency are non-empty. For example, "100"
        // with "INR" shows "₹ 100", and "100" with "USD" shows "100 USD".
        if (values.containsKey("orderAmount") && !values.get("orderAmount").isEmpty()
                && values.containsKey("orderCurrency") && !values.get("orderCurrency").isEmpty()) {
            if (values.get("orderCurrency").equalsIgnoreCase("INR")) {
                toolbarViews.amountText.setText(String.format("\u20b9 %s", values.get("orderAmount")));
            } else {
                toolbarViews.amountText.setText(String.format("%s %s", values.get("orderAmount"), values.get("orderCurrency")));
            }
        }

        eventLogger.log(SdkState.Event.WEBVIEW_CHECKOUT_OPENED, toString(), null);

        // A new handler for each activity instance; onPaymentResult routes every outcome through
        // it.
        responseHandler = new ResponseHandler();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new CheckoutWebViewClient(webView, this));
        // Must run before triggerLogin or setCustomerID is called on the view, because both use
        // the logger without a null check.
        webView.setPaymentEventLog(eventLogger);

        // Shows the loading overlay while the utility script is fetched; the check only avoids
        // setting a visibility the view already has.
        if (findViewById(R.id.loader).getVisibility() != View.VISIBLE) {
            findViewById(R.id.loader).setVisibility(View.VISIBLE);
        }

        // Fetch the SDK utility script, then load the payment form
        CFWebView view = webView;
        HashMap<String, String> params = paymentParams;
        RestClientFactory clientFactory = new RestClientFactoryImpl();
        // Uses the view's logger, which was assigned just above, so this line must stay after
        // setPaymentEventLog.
        view.eventLogger.log(SdkState.Event.ACTION_TEMP_REQUEST, view.toString(), null);
        String stage = params.get("stage");
        String appId = params.get("appId");
        PaymentFormLoader onSuccess = new PaymentFormLoader(view, params);
        PaymentFormErrorHandler onError = new PaymentFormErrorHandler(view, params);
        // Builds the script URL from the stage's base. With base "X/", stage "TEST" and appId "A1"
        // it is "X/billpay/sdk-util-js?version=1.5.1&appId=A1"; any other stage drops "billpay/".
        // stage must be present, because equals is called on it.
        String url = String.format("%s%ssdk-util-js?version=%s&appId=%s", clientFactory.getBaseUrl(stage), stage.equals("TEST") ? "billpay/" : "",
                "1.5.1", appId);
        RequestExecutor requestExecutor = clientFactory.getRequestExecutor();
        ExecutorService executorService = requestExecutor.executorService;
        // The request runs on the executor, and its result goes to the success or error handler.
        // If the executor or the REST client is missing, nothing is fetched and only a debug line
        // is logged.
        if (executorService != null && requestExecutor.restClient != null) {
            executorService.execute(new RequestTask(requestExecutor, url, onSuccess, onError));
        } else {
            Log.d("a", "Error initializing  CFExecutorService or CFRestImpl");
        }
    }

    @Override
    public void onCustIDValueChange(final String custId) {
        // Copies the latest customer ID into the fragment. otpFragment must already exist, and
        // only CustomerIdShowTask creates it.
        otpFragment.customerId = custId;
    }

    @Override
    public AssetManager getAssets() {

        // On API 21 only, assets are fetched through getResources(); every other level uses the
        // inherited method.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
           return super.getResources().getAssets();
        } else {
           return super.getAssets();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back key, including the cancel dialog.
        onBackPressed();
        return true;
    }

    @Override
    public void showCustIdUI(String custIdLabel) {
        // The flag is set even when no template is available, so a later hideActionUI still hides
        // the bottom layout.
        this.otpFragmentShown = true;
        if(webView.isActionTemplateAvailable()) {
            // Handler posts to the current thread's looper, and the runnable then moves the work
            // to the UI thread, so the fragment transaction runs on the main thread.
            new Handler().post(new CustomerIdRunnable(this, custIdLabel));
        }
    }

    @Override
    public void navigateFromCustomerId(String custID) {
        webView.triggerLogin(custID);
    }

    @Override
    public void setCustomerId(String savedCustId, String fullUrl) {
        webView.setCustomerID(savedCustId, fullUrl);
    }

    @Override
    public void showOtpUI(int maxLength, int minLength) {
        if(webView.isActionTemplateAvailable()) {
            // Opens the OTP sheet 100 ms later through the same two-step hop; nothing happens
            // without an action template.
            new Handler().postDelayed(new OtpSheetRunnable(this, maxLength, minLength), 100);
        }
    }

    @Override
    public void handleOtp(String otp) {
        hideActionUI();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // JSONObject.quote turns the OTP into an escaped JavaScript string literal, so 123456
            // is sent as handleOTP("123456"). Below KitKat the UI is still hidden, but the OTP is
            // not sent.
            webView.evaluateJavascript("handleOTP(" + JSONObject.quote(otp) + ")", null);
        }
    }

    @Override
    public void hideActionUI() {
        // Each flag is cleared before the view is dismissed, so a repeated call does nothing. A
        // null otpSheet still has its flag cleared.
        if (this.sheetShown) {
            sheetShown = false;
            if(otpSheet != null) {
                otpSheet.dismiss();
            }
        }

        if(otpFragmentShown) {
            otpFragmentShown = false;
            if(otpFragment != null) {
                FragmentTransaction fragmentTransaction
                        = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(otpFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                fragmentTransaction.commit();
            }
            // The bottom layout is hidden even when otpFragment is null.
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }

    }

    @Override
    public void loginTriggered() {
        // Same precondition as onCustIDValueChange: otpFragment must already exist.
        otpFragment.loginTriggered();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the sheet, which OtpSheetShowTask must have created, then marks
        // it closed so a later showOtpUI can open a new one.
        otpSheet.onActivityResult(requestCode, resultCode, data);
        sheetShown = false;
    }

    @Override
    public void onBackPressed() {
        // The confirm-or-navigate logic applies only when paymentOption is present and empty;
        // every other case uses the default back behavior.
        if(paymentParams != null && paymentParams.containsKey("paymentOption") && paymentParams.get("paymentOption").isEmpty()) {
            if (webView != null && webView.getUrl() != null) {
                // If the URL does not contain that domain string, back asks for confirmation and
                // cancels through CancelPaymentListener on "Yes". If it does, the WebView steps
                // back one page when two history steps exist behind it; otherwise the activity
                // closes normally.
                if (!(webView.getUrl().contains("cashfree.com"))) {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Cancel payment")
                            .setMessage("Are you sure you want to cancel payment?")
                            .setPositiveButton("Yes", new CancelPaymentListener(this))
                            .setNegativeButton("No", null)
                            .show();
                    eventLogger.log(SdkState.Event.NAV_BACK_PRESS, toString(), null);
                } else {
                    if (webView.canGoBackOrForward(-2)) {
                        webView.goBack();
                    } else {
                        super.onBackPressed();
                    }
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPaymentResult(Map<String, String> result) {
        ResponseHandler handler = responseHandler;
        // A null result, or one without txStatus, is replaced by a FAILED map with a generic
        // message, so the handler always receives a txStatus.
        if (result != null && result.containsKey("txStatus")) {
            Log.d("CFResponseHandler", "Payment " + result.get("txStatus"));
            handler.handle(this, result);
        } else {
            Log.d("CFResponseHandler", "Payment failed");
            HashMap<String, String> failure = new HashMap<>();
            TransactionStatus failedStatus = TransactionStatus.FAILED;
            failure.put("txStatus", "FAILED");
            failure.put("txMsg", "Unable to process your request");
            handler.handle(this, failure);
        }
        // onTransactionStatus gets the original status, so in the fallback case it receives null
        // rather than "FAILED".
        onTransactionStatus(result != null ? result.get("txStatus") : null);
    }
}
