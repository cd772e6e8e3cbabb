/*
 * Holds one compile-time int constant, copied into classes that use it.
 */
package app.res.ids;

public final class StringIds {
    public static final int stringRes = 2131820544;
}
