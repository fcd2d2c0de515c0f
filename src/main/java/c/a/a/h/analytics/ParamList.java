/*
 * Ordered list of request fields, with lookup by name.
 */
package c.a.a.h.analytics;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("serial")
public class ParamList extends ArrayList<NameValuePair>
{
  /**
   * Linear scan that returns the first match's value, so a later pair with the same name is never
   * seen; returns null when no name matches.
   */
  public String getValue(String paramString)
  {
    NameValuePair localObject = null;
    Iterator localIterator = iterator();
    while (localIterator.hasNext())
    {
      NameValuePair localNameValuePair = (NameValuePair)localIterator.next();
      if (!localNameValuePair.name.equals(paramString))
        continue;
      localObject = localNameValuePair;
      break;
    }
    if (localObject != null)
      return localObject.value;
    return null;
  }
}
