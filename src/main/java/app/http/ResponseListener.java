/*
 * Callbacks through which HttpRequest reports a parsed result or a failure.
 */
package app.http;

public interface ResponseListener<T> {

    public void onSuccess(T t, Object identifier, boolean cached);

    public void onError(Exception e, Object identifier);
}
