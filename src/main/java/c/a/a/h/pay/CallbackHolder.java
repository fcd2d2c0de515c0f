/*
 * Holds a PayCallback; resolve returns its flag argument unchanged.
 */
package c.a.a.h.pay;

public class CallbackHolder
{
  public PayCallback callback;

  public static boolean resolve(CallbackHolder holder, boolean flag)
  {
    return flag;
  }
}
