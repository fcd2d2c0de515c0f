/*
 * A serializable pair of strings, used as one field of a log request.
 */
package c.a.a.h.analytics;

import java.io.Serializable;

@SuppressWarnings("serial")
public class NameValuePair
  implements Serializable
{
  public String name;
  public String value;

  public NameValuePair(String paramName, String paramValue)
  {
    name = paramName;
    value = paramValue;
  }
}
