/*
 * Fixed Android dimension resource IDs; they must match the IDs built into the app's resources.
 */
package app.map.res;

public final class DimenRes {

    public static final int mapMargin = 2131165306;
    public static final int mapPadding = 2131165519;
}
