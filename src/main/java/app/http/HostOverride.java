/*
 * Swaps a url's scheme and authority for the value of a system property, keeping everything after
 * the authority; CardStore's buildUrl and loadIcon call it.
 */
package app.http;

import java.net.URI;

/**
 * The one server setting: when the system property {@code paysdk.host} is set (for example
 * {@code http://127.0.0.1:8001}), every request URL the code builds goes to that origin with its own
 * path and query. Unset, the URL stands.
 */
public final class HostOverride {

    public static final String PROPERTY = "paysdk.host";

    private HostOverride() {
    }

    public static String apply(String url) {
        String host = System.getProperty(PROPERTY);
        if (host == null || host.isEmpty() || url == null) {
            return url;
        }
        try {
            URI uri = URI.create(url);
            if (uri.getScheme() == null || uri.getRawAuthority() == null) {
                return url;
            }
            String rest = url.substring(url.indexOf(uri.getRawAuthority()) + uri.getRawAuthority().length());
            return (host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + rest;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }
}
