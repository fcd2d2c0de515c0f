/*
 * A shared mutable holder: whoever measures the bar writes height, and readers treat 0 as not yet
 * measured.
 */
package pay.sdk.core.ui.widget;

/**
 * The status bar height once measured (0 until then).
 */
public final class StatusBarCache {
    public static int height;

    private StatusBarCache() {
    }
}
