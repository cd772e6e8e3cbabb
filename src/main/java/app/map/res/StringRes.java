/*
 * Fixed Android string resource ID; it must match the app's built resource table.
 */
package app.map.res;

public final class StringRes {

    public static final int mapTitle = 2131951870;
}
