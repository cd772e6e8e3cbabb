/*
 * Holds two compile-time int constants, copied into classes that use them.
 */
package app.res.ids;

public final class ViewIdsA {
    public static final int imageResA = 2131165277;
    public static final int titleResB = 2131165981;
}
