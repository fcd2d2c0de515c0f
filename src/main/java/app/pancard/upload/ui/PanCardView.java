/*
 * Marker interface parameterised by its presenter type; it declares no methods.
 */
package app.pancard.upload.ui;

public interface  PanCardView<P> {
}
