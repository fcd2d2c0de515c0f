package app.pay.card;

// Marker for the view a card presenter is bound to.
public interface ViewRef<T> {

}
