/*
 * Accepts an edit only if the whole field still parses as an int within the two bounds, which may
 * be given in either order.
 */
package app.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class RangeInputFilter implements InputFilter {
    public int min;
    public int max;

    public RangeInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Removes the replaced span and then inserts the full source at dstart; with bounds 1
            // and 100, typing "5" after "10" gives 105, which is dropped.
            String oldVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            String newVal = oldVal.substring(0, dstart) + source.toString() + oldVal.substring(dstart, oldVal.length());
            int input = Integer.parseInt(newVal);
            if (inRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Returning "" still lets deletions through, so the field can be cleared even though an
        // empty text does not parse.
        return "";
    }

    public final boolean inRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
