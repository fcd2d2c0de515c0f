package c.a.a.h.pay;

import com.lanreza.paysdk.pay.model.PayError;

/**
 * A channel's outcome, told to the PayOrderHandler that drives the order.
 */
public interface PayCallback
{
  void onSuccess();

  void onCancel();

  void onError(PayError error);

  void onPending(String msg);
}
