/*
 * Turns one analytics event into a flat string list, then a JSON array, then a three-field
 * request, and posts it to a log endpoint. log runs this chain under the instance lock.
 * buildParams collects the action code, network type, time in seconds and key/value pairs plus SDK
 * and app details. printLog echoes them in debug mode, toJson nests the pairs under log_content,
 * buildRequestData wraps the encoded JSON with a time and a random id, and send posts it.
 * mRetryCount is shared state that log resets and the error listener counts.
 */
package c.a.a.h.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.http.CardStore;
import app.http.RequestParams;
import app.http.ResponseListener;
import app.http.HttpRequest;
import app.pay.sdk.util.DeviceInfo;
import app.util.Logger;

import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.network.response.LogReportResponse;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final
public class AnalyticsReporter
{
  public static final Logger.Tag TAG = new Logger.Tag("Analytics");
  public static AnalyticsReporter sInstance = null;
  /**
   * Counts failed posts of the current event; log resets it before the first send and the error
   * listener raises it.
   */
  public int mRetryCount = 0;

  /**
   * Builds [action, network type, seconds, key1, value1, ...]; toJson and printLog rely on the
   * first three slots and on keys and values alternating after them.
   */
  public final ArrayList<String> buildParams(Context paramContext, String paramActionCode, Object[] paramArrayOfObject)
  {
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(paramActionCode);
    localArrayList.add(DeviceInfo.getNetworkType(paramContext));
    localArrayList.add(String.valueOf(System.currentTimeMillis() / 1000L));
    int i = 0;
    Object localKey;
    Object localValue;
    // the extra arguments come as key/value pairs
    while (i < paramArrayOfObject.length)
    {
      // An odd-length array makes the value read run past the end and throw, and log then drops
      // the event; a non-String key fails the cast below.
      localKey = paramArrayOfObject[i];
      i++;
      localValue = paramArrayOfObject[i];
      // A null value becomes the text "null", so the pair keeps its place.
      if (localValue == null)
        localValue = "null";
      localArrayList.add((String)localKey);
      if ((localValue instanceof String))
        localArrayList.add((String)localValue);
      else
        localArrayList.add(localValue.toString());
      i++;
    }
    // These SDK name and code pairs are always added, so a list from here always has more than
    // three entries.
    localArrayList.add("pay_sdk_ver_name");
    localArrayList.add("1.2.3");
    localArrayList.add("pay_sdk_ver_code");
    localArrayList.add(String.valueOf(15));
    // Each app detail is looked up on its own, and a lookup that throws only drops its own pair.
    Object localAppName;
    try
    {
      localAppName = String.valueOf(paramContext.getApplicationContext().getPackageManager().getApplicationLabel(paramContext.getApplicationInfo()));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localAppName = null;
    }
    if (!TextUtils.isEmpty((CharSequence)localAppName))
    {
      localArrayList.add("game_name");
      localArrayList.add((String)localAppName);
    }
    Object localPackageName;
    try
    {
      localPackageName = paramContext.getApplicationContext().getPackageManager().getPackageInfo(paramContext.getPackageName(), 0).packageName;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localPackageName = null;
    }
    if (!TextUtils.isEmpty((CharSequence)localPackageName))
    {
      localArrayList.add("game_pkg");
      localArrayList.add((String)localPackageName);
    }
    Object localVersionName = null;
    try
    {
      localVersionName = paramContext.getApplicationContext().getPackageManager().getPackageInfo(paramContext.getPackageName(), 0).versionName;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localVersionName = null;
    }
    if (!TextUtils.isEmpty((CharSequence)localVersionName))
    {
      localArrayList.add("game_ver_name");
      localArrayList.add((String)localVersionName);
    }
    // A failed version-code lookup gives 0, and "0" is not empty, so game_ver_code is added on
    // every call.
    int j;
    try
    {
      j = paramContext.getApplicationContext().getPackageManager().getPackageInfo(paramContext.getPackageName(), 0).versionCode;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      j = 0;
    }
    String localVersionCode = String.valueOf(j);
    if (!TextUtils.isEmpty(localVersionCode))
    {
      localArrayList.add("game_ver_code");
      localArrayList.add(localVersionCode);
    }
    String localGaid = DeviceInfo.gaid;
    if (!TextUtils.isEmpty(localGaid))
    {
      localArrayList.add("gaid");
      localArrayList.add(localGaid);
    }
    return localArrayList;
  }

  /**
   * Wraps the event JSON as request_time in seconds, a random log_id, and log_data passed through
   * CardStore.encode; if encoding throws, log_data is left out and send later puts null for it.
   */
  public final ParamList buildRequestData(String paramString)
  {
    ParamList localParamList = new ParamList();
    String localRequestTime = String.valueOf(System.currentTimeMillis() / 1000L);
    localParamList.add(new NameValuePair("request_time", localRequestTime));
    String localLogId;
    synchronized (CardStore.class)
    {
      localLogId = UUID.randomUUID().toString();
    }
    localParamList.add(new NameValuePair("log_id", localLogId));
    try
    {
      String localLogData = CardStore.encode(paramString);
      localParamList.add(new NameValuePair("log_data", localLogData));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localParamList;
  }

  /**
   * Posts to the test base URL when the flag is set, otherwise to the other one, with paramString
   * as the client id; a null context or list sends nothing.
   */
  public final void send(final Context paramContext, final boolean paramBoolean, final String paramString, final ParamList paramList)
  {
    if ((paramContext == null) || (paramList == null))
      return;
    ResponseListener localResponseListener = new ResponseListener()
    {
      @Override
      public void onError(Exception paramException, Object paramObject)
      {
        // Each failure adds one and resends the same arguments while the count is below three:
        // failures 1 and 2 resend, the third stops, so an event is attempted at most three times.
        AnalyticsReporter localReporter = AnalyticsReporter.this;
        localReporter.mRetryCount = (1 + localReporter.mRetryCount);
        if (AnalyticsReporter.this.mRetryCount < 3)
          AnalyticsReporter.this.send(paramContext, paramBoolean, paramString, paramList);
      }

      @Override
      public void onSuccess(Object paramResponse, Object paramExtra, boolean paramFlag)
      {
        LogReportResponse localResponse = (LogReportResponse)paramResponse;
        Logger.debug(AnalyticsReporter.TAG, "res ->" + localResponse);
      }
    };
    RequestParams localRequestParams = new RequestParams();
    if (paramBoolean)
      localRequestParams.baseUrl = "http://log.test.example";
    else
      localRequestParams.baseUrl = "https://log.example";
    localRequestParams.path = "/log";
    localRequestParams.clientId = paramString;
    localRequestParams.listener = localResponseListener;
    // TreeMap keeps keys sorted, so the fields go out as log_data, log_id, request_time whatever
    // the list order was.
    TreeMap localTreeMap = new TreeMap();
    localTreeMap.put("log_data", paramList.getValue("log_data"));
    localTreeMap.put("log_id", paramList.getValue("log_id"));
    localTreeMap.put("request_time", paramList.getValue("request_time"));
    localRequestParams.params = localTreeMap;
    localRequestParams.debug = paramBoolean;
    new HttpRequest(paramContext, localRequestParams, "/log").execute();
  }

  /**
   * For example [buy, wifi, 100, amount, 5] becomes
   * [{"action_code":"buy","network_type":"wifi","log_time":"100","log_content":{"amount":"5"}}];
   * any exception returns null, which makes log skip the send.
   */
  public final String toJson(ArrayList<String> paramArrayList)
  {
    try
    {
      JSONArray localJSONArray = new JSONArray();
      JSONObject localEvent = new JSONObject();
      localEvent.put("action_code", paramArrayList.get(0));
      localEvent.put("network_type", paramArrayList.get(1));
      localEvent.put("log_time", paramArrayList.get(2));
      if (paramArrayList.size() > 3)
      {
        JSONObject localContent = new JSONObject();
        int i = 3;
        while (i < paramArrayList.size())
        {
          localContent.put(paramArrayList.get(i), paramArrayList.get(i + 1));
          i += 2;
        }
        localEvent.put("log_content", localContent);
      }
      localJSONArray.put(localEvent);
      return localJSONArray.toString();
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  /**
   * Creates the instance on the first call and returns the same one afterwards.
   */
  public static AnalyticsReporter getInstance()
  {
    if (sInstance == null)
      sInstance = new AnalyticsReporter();
    return sInstance;
  }

  /**
   * Writes to logcat only in debug mode: a header with the first three slots, one line per pair,
   * then a separator.
   */
  public final void printLog(ArrayList<String> paramArrayList)
  {
    if (!Logger.isDebug())
      return;
    Log.w("Analytics", "---action[" + paramArrayList.get(0) + "][" + paramArrayList.get(1) + "][" + paramArrayList.get(2) + "]");
    int i = 3;
    while (i < paramArrayList.size())
    {
      Log.w("Analytics", "---add:" + paramArrayList.get(i) + "=" + paramArrayList.get(i + 1));
      i += 2;
    }
    Log.w("Analytics", "--------");
  }

  /**
   * Builds, prints, converts and sends one event while holding this instance's lock, so events
   * from several threads are built one at a time; the debug flag is read before locking.
   */
  public void log(Context paramContext, String paramActionCode, String paramTag, Object... paramArrayOfObject)
  {
    boolean localDebug = PayService.getInstance().isDebug();
    synchronized (this)
    {
      try
      {
        ArrayList<String> localParams = buildParams(paramContext, paramActionCode, paramArrayOfObject);
        printLog(localParams);
        String localJson = toJson(localParams);
        if (localJson != null)
        {
          ParamList localParamList = buildRequestData(localJson);
          // The count restarts at zero for each new event, right before its first send.
          mRetryCount = 0;
          send(paramContext, localDebug, paramTag, localParamList);
        }
      }
      catch (Exception localException)
      {
        // analytics failures are ignored
      }
    }
  }
}
