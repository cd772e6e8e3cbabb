/*
 * One ICU Transliterator does the work; it is made on first use and shared by all callers, and
 * null text gives an empty string.
 */
package app.utils;

import android.icu.text.Transliterator;

/**
 * Spells Chinese characters in pinyin without tone marks; other text is kept as it is.
 */
public final class PinyinUtils {
    private static Transliterator transliterator;

    private PinyinUtils() {
    }

    public static synchronized String ccs2Pinyin(String text) {
        if (text == null) {
            return "";
        }
        // Created under the method's lock, so two threads never build two instances.
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }
}
