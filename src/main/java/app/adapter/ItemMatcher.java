/*
 * Tells whether an item of the delegate's exact model class belongs to that delegate.
 */
package app.adapter;

public interface ItemMatcher<MODEL> {
    boolean matches(int adapterPosition, MODEL data);
}
