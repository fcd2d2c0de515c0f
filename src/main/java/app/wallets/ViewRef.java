package app.wallets;

/**
 * Marker type for the view a presenter holds. It declares no members.
 */
public interface ViewRef<P> {
}
