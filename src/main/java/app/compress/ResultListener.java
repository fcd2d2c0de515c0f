/*
 * Empty generic interface with a type parameter and no members.
 */
package app.compress;

public interface ResultListener<T> {
}
