/*
 * Holds two compile-time int constants whose values differ by one.
 */
package app.res.ids;

public final class StyleIds {
    public static final int styleRes = 2131951616;
    public static final int styleResAlt = 2131951617;
}
