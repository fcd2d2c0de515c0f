package c.a.a.h.pay;

/**
 * Only onStart must be implemented; the other hooks default to doing nothing.
 */
public abstract class ResultCallback
{
  public abstract void onStart();

  public void onError(String paramString)
  {
  }

  public void onPayOrderFinish()
  {
  }

  public void onRequestFinish()
  {
  }

  public void onFinish()
  {
  }
}
