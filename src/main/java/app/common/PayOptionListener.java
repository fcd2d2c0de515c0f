/*
 * Receives a channel's yes or no; neither callback carries data.
 */
package app.common;

/**
 * The answer of a channel's availability check for a pay option (for example Google Pay).
 */
public interface PayOptionListener {
    void onAvailable();

    void onUnavailable();
}
