/*
 * Names a country from its two-letter region code, in the default display locale; the Locale's
 * language part is left empty.
 */
package app.core.util;

import java.util.Locale;

public final class RegionUtils {
    private RegionUtils() {
    }

    /**
     * The country's name in the device language, from its two-letter region code.
     */
    public static String getCountryName(String regionCode) {
        return new Locale("", regionCode).getDisplayCountry();
    }
}
