/*
 * Fixed Android drawable resource IDs for two marker drawables; the values must match the built
 * resources.
 */
package app.map.res;

public final class DrawableRes {

    public static final int defaultMarker = 2131231118;
    public static final int selectedMarker = 2131231119;
}
