/*
 * Holds two fixed int constants for other code to reference by name.
 */
package ui.pager;

public final class PagerAttrIds {

    public static final int firstAttr = 0x7f040568;

    public static final int secondAttr = 0x7f04056a;
}
