/*
 * Limits an EditText to digits and one point, with at most decimalDigits digits after the point
 * and, when enabled, a value within a min and max. Android calls filter for each edit. Returning
 * "" drops typed text but lets a deletion through, and any other returned text replaces the edited
 * span. Deletions, a leading 0, the point and digit rules and then the range check run in that
 * order, and any of them can end the call.
 */
package app.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {
    public int maxValue = Integer.MAX_VALUE; // 最大输入值
    public boolean hasMax = false; // 是否设置了最大值
    public float minValue = Integer.MIN_VALUE; // 最小输入值
    public boolean hasMin = false; // 是否设置了最小值
    public Pattern pattern = Pattern.compile("([0-9]|\\.)*"); // 正则表达式

    public int decimalDigits = 2; // 小数点后的数字

    /**
     * 设置小数位数.
     *
     */
    public void setDecimalDigits(int digits) {
        decimalDigits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();

        //验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
            // Deleting at the start of text whose point sits at index 1 puts "0" in place of the
            // removed digit, so removing "3" from "3.5" leaves "0.5"; an empty range at 0 changes
            // nothing.
            if (dstart == 0) {
                if (destText.indexOf(".") == 1) {
                    if (dend == 0) {
                        return "";
                    }
                    return "0";
                }
                return "";
            }
            return "";
        }

        // Typing 0 at position 0 of text without a point inserts "0." instead, e.g. empty input becomes "0.".
        if ("0".equals(sourceText) && (dstart == 0) && !destText.contains(".")) {
            return "0.";
        }

        Matcher matcher = pattern.matcher(source);
        // 已经存在小数点的情况下,限制小数点的位数
        if (destText.contains(".")) {
            if (!matcher.matches()) {
                return "";
            } else {
                if (".".equals(sourceText)) {
                    return "";
                }
                //验证小数位精度是否正确
                int index = destText.indexOf(".");
                // length counts the point itself. With 2 decimal digits, "1.2" gives 2 and accepts
                // a third character, while "1.23" gives 3 and rejects typing after the point;
                // digits typed before the point are still allowed.
                int length = destText.trim().length() - index;
                if (length > decimalDigits) {
                    if (dstart > index) {
                        return "";
                    }
                }
            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                if (".".equals(sourceText) && (dstart == 0)) {
                    return "0.";
                }
            }
        }

        // The range check uses the text as it will read once the input is placed at the cursor
        // position.
        String result = destText.substring(0, dend) + sourceText + destText.substring(dend);
        double res;
        try {
            res = Double.parseDouble(result);
        } catch (NumberFormatException e) {
            return "";
        }

        // The bounds apply only once hasMax or hasMin is set; an out-of-range result returns the
        // replaced span itself, which undoes the edit.
        if (hasMax) {
            if (res > maxValue) {
                return dest.subSequence(dstart, dend);
            }
        }
        if (hasMin) {
            if (res < minValue) {
                return dest.subSequence(dstart, dend);
            }
        }

        return (dest.subSequence(dstart, dend) + sourceText);
    }
}
