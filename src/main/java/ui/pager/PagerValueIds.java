/*
 * Holds three fixed int constants for other code to reference by name.
 */
package ui.pager;

public final class PagerValueIds {
    public static final int firstValue = 0x7f050004;

    public static final int secondValue = 0x7f050005;

    public static final int thirdValue = 0x7f050006;
}
