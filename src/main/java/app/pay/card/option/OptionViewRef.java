package app.pay.card.option;

// Marker for the view a card option presenter is bound to.
public interface OptionViewRef<T> {

}
