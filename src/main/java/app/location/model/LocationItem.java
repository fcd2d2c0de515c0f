/*
 * Pairs a state name with a selected flag, false until set.
 */
package app.location.model;

/**
 * A state of the PAN card's state list.
 */
public class LocationItem {
    public String name;
    public boolean selected;

    public LocationItem(String name) {
        this.name = name;
    }
}
