/*
 * Fixed Android view ID constant; it must equal the ID assigned in the app's built resources.
 */
package app.map.res;

public final class IdRes {

    public static final int mapView = 2131362618;
}
