/*
 * Holds four fixed int constants for other code to reference by name, grouped in one final class.
 */
package ui.util;

public final class ColorResIds {

    public static final int firstResId = 0x7f06005a;

    public static final int secondResId = 0x7f06005b;

    public static final int thirdResId = 0x7f060061;

    public static final int fourthResId = 0x7f060062;
}
