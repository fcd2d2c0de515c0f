/*
 * Declares only detach, which CardBase and OptionBase inherit for their presenters.
 */
package app.base;

/**
 * A screen's presenter; detach drops the screen and stops the presenter's work.
 */
public interface BasePresenter {
    void detach();
}
