package c.a.a.h.pay;

/**
 * Receives the phone number fetched for a vdm user.
 */
public interface PhoneCallback
{
  void onPhone(String phone);
}
