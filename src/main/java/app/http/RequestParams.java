/*
 * A plain mutable holder with public fields and no defaults of its own: null strings, a null map
 * and false flags.
 */
package app.http;

import java.util.Map;

/**
 * One request of HttpRequest: base url and path, parameters, listener, the user id of a log
 * request (clientId), GET instead of POST, no signature, debug servers.
 */
public class RequestParams<T> {
    public String baseUrl;
    public String path;
    public Map<String, String> params;
    public ResponseListener<T> listener;
    public String clientId;
    public String method;
    public boolean skipSign;
    public boolean debug;
}
