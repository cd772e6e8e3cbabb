/*
 * Holds one compile-time int constant, copied into classes that use it.
 */
package app.res.ids;

public final class DrawableIds {
    public static final int drawableRes = 2131231257;
}
