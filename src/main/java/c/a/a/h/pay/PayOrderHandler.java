/*
 * Drives one payment order onto a payment channel. checkPayType keeps or resolves the order's pay
 * type. startPay then requires a phone number and runs the order on cashFreeOrder; for vdm users
 * without a number it starts an asynchronous lookup and stops. When the number arrives,
 * phoneCallback stores it, creates the channel if needed and calls startPay again. Channel
 * outcomes return through orderCallback, and check errors go through fail; both reset status to -1
 * and notify the app's callback and resultCallback.
 */
package c.a.a.h.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.lanreza.paysdk.PayConfig;
import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;

import app.pay.network.VdmPhoneRequest;
import pay.option.PayOptionLogic;
import impl.BasePayOrder;
import impl.PayTask;
import impl.PhoneFetcher;
import impl.PhoneResponseListener;
import app.pay.common.BasePayTask;

public class PayOrderHandler
{
  public Activity activity;
  public PayOrder order;
  public com.lanreza.paysdk.PayCallback payListener;
  /**
   * Once the number is stored, checkPhoneNumber finds a non-empty vdm number and lets startPay go
   * on.
   */
  public PhoneCallback phoneCallback = new PhoneCallback()
  {
    public void onPhone(String phone)
    {
      if (TextUtils.isEmpty(phone))
      {
        fail("PayOrderImpl: the phone number get err from server.");
        return;
      }
      if (order != null)
      {
        order.setVdmPhoneNumber(phone);
        // The order counts as a real phone unless the number equals the fixed value checked here.
        order.setRealPhone(!"7777777777".equals(phone));
      }
      // Resumes the payment that checkPhoneNumber paused for the lookup, on the channel that
      // submitOrder did not create while the phone was missing.
      if (cashFreeOrder == null && order != null) {
        // status is 1 only from here until an outcome or fail sets it back to -1.
        status = 1;
        cashFreeOrder = PayOptionLogic.createPayment(activity, orderCallback, order, resultCallback);
      }
      startPay(resultCallback);
    }
  };
  public PhoneFetcher phoneHelper;
  public int status = -1;
  public PayTask resultCallback;

  /**
   * 检测支付方式，出错时返回 true
   */
  public final boolean checkPayType(PayTask payTask) {
    String countryCode = null;
    String mid;
    String channelId;
    String resolvedPayType;
    String payType;
    // A missing order has already been reported by isOrderMissing.
    if (!isOrderMissing()) {
      if (order != null) {
        mid = order.getMid();
        countryCode = order.getCountry();
        channelId = order.getChannelId();
        payType = order.getPayType(payTask.paymentOption, payTask.payToken);
      } else {
        mid = null;
        channelId = null;
        payType = null;
      }
      // The order's own pay type is kept when valid; otherwise one is resolved from mid, country,
      // channel and task and stored on the order, or fail is called if it is invalid too.
      if (!PayOptionLogic.isValidPayType(countryCode, payType)) {
        resolvedPayType = PayOptionLogic.resolvePayType(mid, countryCode, channelId, payTask);
        if (!PayOptionLogic.isValidPayType(countryCode, resolvedPayType)) {
          fail("PayOrderImpl: the payType obj is error. :" + resolvedPayType);
          return true;
        }
        if (order != null)
          order.setPayType(resolvedPayType);
      }
      return false;
    } else {
      return true;
    }
  }

  public final void startPay(PayTask payTask) {

    // Stops when the order is missing, a check failed or a phone lookup is under way;
    // phoneCallback calls this again once the number arrives.
    if (checkPhoneNumber())
      return;

    if (cashFreeOrder == null) {

      fail("PayOrderImpl the mPayCashFreeOrderImpl obj is null");
    } else {

      cashFreeOrder.execute(order, payTask);
      BasePayTask.report(activity, order, BasePayTask.LogTag.of(payTask), payTask);
    }
  }

  public BasePayOrder cashFreeOrder;

  public final boolean checkPhoneNumber() {

    if (isOrderMissing())
      return true;
    // When this country check returns false, no phone number is required.
    if (!PayOptionLogic.isPayTypeSupported(order.getCountry()))
      return false;
    String phoneNumber = order.getPhoneNumber();
    // vdm获取的手机号
    String vdmPhoneNumber = order.getVdmPhoneNumber();
    // Either number lets payment go on; only when both are empty does the user source decide.
    if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(vdmPhoneNumber)) {

      if (!"vdm".equals(order.getUserSource())) {

        fail("PayOrderImpl: the phone number can not be empty.");
      } else if (TextUtils.isEmpty(order.getToken())) {

        fail("PayOrderImpl: if the userId from vdm, the token can not be empty.");
      } else if (phoneHelper != null) { // vdm 验证手机号

        String mid = order.getMid();
        String uid = order.getUid();
        String token = order.getToken();
        // The helper was built with phoneCallback, and the answer is handled by a listener over
        // that helper.
        VdmPhoneRequest.create(phoneHelper.activity, mid, uid, token,
                new PhoneResponseListener(phoneHelper)).execute();
      } else
        fail("PayOrderImpl: mOrderPhoneImpl can not be empty.");
      // All four branches return true, so startPay waits both when a lookup started and when a
      // failure was reported.
      return true;
    }
    return false;
  }

  public final boolean isOrderMissing() {

    if (order == null) {
      fail("PayOrderImpl: the PayOrder obj is null.");
      return true;
    }
    return false;
  }

  /**
   * Every check failure uses error code 6; without both an app callback and an order, only status
   * is reset and nothing is reported.
   */
  public final void fail(String errorMsg) {

    status = -1;
    if ((payListener != null) && (order != null)) {
      PayError error = new PayError(6, errorMsg);
      BasePayTask.report(activity, order, error, BasePayTask.LogTag.of(resultCallback), resultCallback);
      payListener.onError(order.getmOrderId(), error);
      if (resultCallback != null)
        resultCallback.onError(errorMsg);
    }
  }

  /**
   * With a null config nothing is stored, so payListener and phoneHelper stay null: fail then
   * reports nothing and a vdm lookup cannot start.
   */
  public PayOrderHandler(Activity activity, PayConfig config) {

    if (config == null)
      return;

    this.activity = activity;
    payListener = config.getCallback();
    phoneHelper = new PhoneFetcher(activity, phoneCallback);
  }


  /**
   * Each outcome reports its own result code, resets status to -1 and tells the app callback by
   * order id; pending is reported as an error with code 5 and passed on as onFailed, and only the
   * error case also reaches resultCallback.
   */
  public PayCallback orderCallback = new PayCallback() {
    public void onError(PayError error) {
      BasePayTask.report(activity, order, 2, error, BasePayTask.LogTag.of(resultCallback), resultCallback);
      status = -1;
      if ((payListener != null) && (order != null)) {
        payListener.onError(order.getmOrderId(), error);
      }
      if (resultCallback != null)
        resultCallback.onError(error.getMsg());
    }

    public void onPending(String msg) {
      BasePayTask.report(activity, order, 4, new PayError(5, msg), BasePayTask.LogTag.of(resultCallback), resultCallback);
      status = -1;
      if ((payListener != null) && (order != null))
        payListener.onFailed(order.getmOrderId(), msg);
    }

    public void onSuccess() {
      BasePayTask.report(activity,  order, 3, null, BasePayTask.LogTag.of(resultCallback), resultCallback);
      status = -1;
      if ((payListener != null) && (order != null))
        payListener.onSuccess(order.getmOrderId());
    }

    public void onCancel() {
      BasePayTask.report(activity, order, 1, null, BasePayTask.LogTag.of(resultCallback), resultCallback);
      status = -1;
      if ((payListener != null) && (order != null))
        payListener.onCancel(order.getmOrderId());
    }
  };
}
