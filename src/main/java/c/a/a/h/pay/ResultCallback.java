package c.a.a.h.pay;

/**
 * Only onComplete must be implemented; the other hooks default to doing nothing.
 */
public abstract class ResultCallback
{
  public abstract void onComplete();

  public void onError(String paramString)
  {
  }

  public void onCancel()
  {
  }

  public void onRetry()
  {
  }

  public void onFinish()
  {
  }
}
