/*
 * Holds one fixed int constant for other code to reference by name.
 */
package ui.util;

public final class LayoutResIds {

    public static final int resId = 0x7f030000;
}
