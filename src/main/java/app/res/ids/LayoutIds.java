/*
 * Holds one compile-time int constant, copied into classes that use it.
 */
package app.res.ids;

public final class LayoutIds {
    public static final int layoutRes = 2131558820;
}
