/*
 * Holds one fixed int constant for other code to reference by name.
 */
package ui.pager;

public final class PagerResIds {

    public static final int resId = 0x7f0b000c;
}
