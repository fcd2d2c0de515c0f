package c.a.a.h.pay;

/**
 * Declares no methods; PayOrderHandler's implementation adds its own outcome methods.
 */
public interface PayCallback
{
}
