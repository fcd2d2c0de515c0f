package c.a.a.h.pay;

/**
 * Declares no methods; PayOrderHandler's implementation adds its own onPhoneNumber.
 */
public interface PhoneCallback
{
}
