/*
 * Fixed Android layout resource ID; it must match the app's built resource table.
 */
package app.map.res;

public final class LayoutRes {

    public static final int mapLayout = 2131558473;
}
