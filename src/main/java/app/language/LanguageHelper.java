/*
 * Turns short language ids into LanguageVo entries whose display names come from the app's string
 * resources, and builds Resources for a chosen Locale. findLanguage resolves one id, including
 * aliases, to a single entry. getLanguages builds the whole list of choices and flags the one
 * whose id equals the given id. Both read each name through Utils.getApp() at call time, so the
 * application must be set up in that library before either is called. createLocalizedResources is
 * separate: it derives locale-specific Resources from a Context and keeps no state.
 */
package app.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.blankj.utilcode.util.Utils;
import com.dorvolor.im.R;
import com.dorvolor.im.setting.LanguageVo;

import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

public final class LanguageHelper {

    /**
     * Shared instance; the class has no fields besides this one, so the instance only gives access
     * to the methods.
     */
    public static final LanguageHelper INSTANCE = new LanguageHelper();

    /**
     * Calls findLanguage after adjusting the flag by a bit mask: when bit 2 of i2 is set, z is
     * forced to false, otherwise the caller's z is kept. For example, i2 = 2 with z = true passes
     * false, while i2 = 0 with z = true passes true. The obj argument is ignored, and
     * languageHelper must be non-null.
     */
    public static LanguageVo findLanguageDefault(LanguageHelper languageHelper, String str, boolean z, int i2, Object obj) {
        if ((i2 & 2) != 0) {
            z = false;
        }
        return languageHelper.findLanguage(str, z);
    }

    /**
     * Resolves an id, or one of its aliases, to a fresh LanguageVo carrying a canonical id, a
     * display name, a region code and a final flag. In every matched case that flag is true only
     * when str is exactly the canonical id, so an alias yields the right language with the flag
     * false. Unmatched ids give the auto entry, whose flag is z. A null str throws
     * NullPointerException because switch on a String dereferences it.
     */
    public final LanguageVo findLanguage(String str, boolean z) {
        // Matching is exact and case-sensitive, so "ro" or "EN" miss every case and reach the auto
        // fallback.
        switch (str) {
            case "zh-Hans":
            case "cn":
            case "zh":
                String string = Utils.getApp().getString(R.string.language_chinese);
                // Example: "cn" returns id "zh", region "CN", flag false; "zh" returns the same
                // entry with flag true.
                return new LanguageVo("zh", string, "CN", str.equals("zh"));
            case "zh-Hant":
            case "zh-HK":
                String string2 = Utils.getApp().getString(R.string.language_chinese_hk);
                // "zh-Hant" resolves to the Hong Kong entry with id "zh-HK", not to the "zh-TW"
                // entry below, and its flag is false.
                return new LanguageVo("zh-HK", string2, "HK", str.equals("zh-HK"));
            case "RO":
                String string3 = Utils.getApp().getString(R.string.language_romanian);
                return new LanguageVo("RO", string3, "RO", str.equals("RO"));
            case "ar":
                String string4 = Utils.getApp().getString(R.string.language_arabic);
                return new LanguageVo("ar", string4, "AE", str.equals("ar"));
            case "cs":
                String string5 = Utils.getApp().getString(R.string.language_czech);
                return new LanguageVo("cs", string5, "CS", str.equals("cs"));
            case "da":
                String string6 = Utils.getApp().getString(R.string.language_danish);
                return new LanguageVo("da", string6, "DK", str.equals("da"));
            case "de":
                String string7 = Utils.getApp().getString(R.string.language_german);
                return new LanguageVo("de", string7, "DE", str.equals("de"));
            case "el":
                String string8 = Utils.getApp().getString(R.string.language_greek);
                return new LanguageVo("el", string8, "EL", str.equals("el"));
            case "en":
                String string9 = Utils.getApp().getString(R.string.language_english);
                return new LanguageVo("en", string9, "US", str.equals("en"));
            case "es":
                String string10 = Utils.getApp().getString(R.string.language_spain);
                return new LanguageVo("es", string10, "ES", str.equals("es"));
            case "fi":
                String string11 = Utils.getApp().getString(R.string.language_finnish);
                return new LanguageVo("fi", string11, "FI", str.equals("fi"));
            case "fr":
                String string12 = Utils.getApp().getString(R.string.language_french);
                return new LanguageVo("fr", string12, "FR", str.equals("fr"));
            case "hu":
                String string13 = Utils.getApp().getString(R.string.language_hungarian);
                return new LanguageVo("hu", string13, "HU", str.equals("hu"));
            case "id":
            case "in":
                String string14 = Utils.getApp().getString(R.string.language_indonesian);
                // Both "id" and "in" give canonical id "in" with region "IN"; only the input "in"
                // sets the flag.
                return new LanguageVo("in", string14, "IN", str.equals("in"));
            case "is":
                String string15 = Utils.getApp().getString(R.string.language_icelandic);
                return new LanguageVo("is", string15, "IS", str.equals("is"));
            case "it":
                String string16 = Utils.getApp().getString(R.string.language_italian);
                return new LanguageVo("it", string16, "IT", str.equals("it"));
            case "iv":
                String string17 = Utils.getApp().getString(R.string.language_vietnamese);
                // The canonical id here is "iv" with region "VI"; this entry matches only the
                // exact string "iv".
                return new LanguageVo("iv", string17, "VI", str.equals("iv"));
            case "ja":
                String string18 = Utils.getApp().getString(R.string.language_japanese);
                return new LanguageVo("ja", string18, "JP", str.equals("ja"));
            case "ko":
                String string19 = Utils.getApp().getString(R.string.language_korean);
                return new LanguageVo("ko", string19, "KR", str.equals("ko"));
            case "lt":
                String string20 = Utils.getApp().getString(R.string.language_lithuanian);
                return new LanguageVo("lt", string20, "LT", str.equals("lt"));
            case "ms":
                String string21 = Utils.getApp().getString(R.string.language_malaysian);
                return new LanguageVo("ms", string21, "MS", str.equals("ms"));
            case "nb":
            case "no":
                String string22 = Utils.getApp().getString(R.string.language_norwegian);
                // "nb" and "no" share one entry whose canonical id is "no", so the flag is true
                // only for "no".
                return new LanguageVo("no", string22, "NO", str.equals("no"));
            case "pl":
                String string23 = Utils.getApp().getString(R.string.language_polish);
                return new LanguageVo("pl", string23, "PL", str.equals("pl"));
            case "pt":
                String string24 = Utils.getApp().getString(R.string.language_portuguese);
                return new LanguageVo("pt", string24, "PT", str.equals("pt"));
            case "ru":
                String string25 = Utils.getApp().getString(R.string.language_russian);
                return new LanguageVo("ru", string25, "RU", str.equals("ru"));
            case "sk":
                String string26 = Utils.getApp().getString(R.string.language_czechoslovak);
                return new LanguageVo("sk", string26, "SK", str.equals("sk"));
            case "sl":
                String string27 = Utils.getApp().getString(R.string.language_slovenian);
                return new LanguageVo("sl", string27, "SL", str.equals("sl"));
            case "sv":
                String string28 = Utils.getApp().getString(R.string.language_swedish);
                return new LanguageVo("sv", string28, "SV", str.equals("sv"));
            case "th":
                String string29 = Utils.getApp().getString(R.string.language_thai);
                return new LanguageVo("th", string29, "TH", str.equals("th"));
            case "tr":
                String string30 = Utils.getApp().getString(R.string.language_turkey);
                return new LanguageVo("tr", string30, "TR", str.equals("tr"));
            case "uk":
                String string31 = Utils.getApp().getString(R.string.language_ukrainian);
                return new LanguageVo("uk", string31, "UK", str.equals("uk"));
            case "b+phi":
                String string32 = Utils.getApp().getString(R.string.language_filipino);
                // The id "b+phi" is matched verbatim and paired with the three-letter region
                // "FIL", the same pair getLanguages uses.
                return new LanguageVo("b+phi", string32, "FIL", str.equals("b+phi"));
            case "zh-TW":
                String string33 = Utils.getApp().getString(R.string.language_chinese_tw);
                // "zh-TW" has no alias, so only this exact string reaches the Taiwan entry.
                return new LanguageVo("zh-TW", string33, "TW", str.equals("zh-TW"));
            default:
                break;
        }
        // Unknown ids fall back to the automatic language entry.
        String string34 = Utils.getApp().getString(R.string.language_auto);
        // The "1" id used for the auto entry is not a case above, so findLanguage("1", false)
        // returns the auto entry unflagged; only z decides its flag, unlike getLanguages, which
        // flags it when str is "1".
        return new LanguageVo("1", string34, "AUTO", z);
    }

    /**
     * Builds 34 entries, the auto entry ("1") first, each flagged when str equals its canonical
     * id. Ids are distinct, so at most one entry is flagged, and an alias such as "cn" or "nb"
     * flags none. A null str throws NullPointerException on the first equals call.
     */
    public final List<LanguageVo> getLanguages(String str) {
        // Ids, names and regions match those findLanguage returns for the canonical ids. Adding a
        // language here without adding its case there makes findLanguage return the auto entry for
        // that id.
        List<LanguageVo> listOf = CollectionsKt.listOf(
                new LanguageVo("1", Utils.getApp().getString(R.string.language_auto), "AUTO", str.equals("1")),
                new LanguageVo("ar", Utils.getApp().getString(R.string.language_arabic), "AE", str.equals("ar")),
                new LanguageVo("cs", Utils.getApp().getString(R.string.language_czech), "CS", str.equals("cs")),
                new LanguageVo("b+phi", Utils.getApp().getString(R.string.language_filipino), "FIL", str.equals("b+phi")),
                new LanguageVo("da", Utils.getApp().getString(R.string.language_danish), "DK", str.equals("da")),
                new LanguageVo("de", Utils.getApp().getString(R.string.language_german), "DE", str.equals("de")),
                new LanguageVo("el", Utils.getApp().getString(R.string.language_greek), "EL", str.equals("el")),
                new LanguageVo("en", Utils.getApp().getString(R.string.language_english), "US", str.equals("en")),
                new LanguageVo("es", Utils.getApp().getString(R.string.language_spain), "ES", str.equals("es")),
                new LanguageVo("fi", Utils.getApp().getString(R.string.language_finnish), "FI", str.equals("fi")),
                new LanguageVo("fr", Utils.getApp().getString(R.string.language_french), "FR", str.equals("fr")),
                new LanguageVo("hu", Utils.getApp().getString(R.string.language_hungarian), "HU", str.equals("hu")),
                new LanguageVo("in", Utils.getApp().getString(R.string.language_indonesian), "IN", str.equals("in")),
                new LanguageVo("is", Utils.getApp().getString(R.string.language_icelandic), "IS", str.equals("is")),
                new LanguageVo("it", Utils.getApp().getString(R.string.language_italian), "IT", str.equals("it")),
                new LanguageVo("ja", Utils.getApp().getString(R.string.language_japanese), "JP", str.equals("ja")),
                new LanguageVo("ko", Utils.getApp().getString(R.string.language_korean), "KR", str.equals("ko")),
                new LanguageVo("lt", Utils.getApp().getString(R.string.language_lithuanian), "LT", str.equals("lt")),
                new LanguageVo("ms", Utils.getApp().getString(R.string.language_malaysian), "MS", str.equals("ms")),
                new LanguageVo("no", Utils.getApp().getString(R.string.language_norwegian), "NO", str.equals("no")),
                new LanguageVo("pl", Utils.getApp().getString(R.string.language_polish), "PL", str.equals("pl")),
                new LanguageVo("pt", Utils.getApp().getString(R.string.language_portuguese), "PT", str.equals("pt")),
                new LanguageVo("RO", Utils.getApp().getString(R.string.language_romanian), "RO", str.equals("RO")),
                new LanguageVo("ru", Utils.getApp().getString(R.string.language_russian), "RU", str.equals("ru")),
                new LanguageVo("sk", Utils.getApp().getString(R.string.language_czechoslovak), "SK", str.equals("sk")),
                new LanguageVo("sl", Utils.getApp().getString(R.string.language_slovenian), "SL", str.equals("sl")),
                new LanguageVo("sv", Utils.getApp().getString(R.string.language_swedish), "SV", str.equals("sv")),
                new LanguageVo("th", Utils.getApp().getString(R.string.language_thai), "TH", str.equals("th")),
                new LanguageVo("tr", Utils.getApp().getString(R.string.language_turkey), "TR", str.equals("tr")),
                new LanguageVo("uk", Utils.getApp().getString(R.string.language_ukrainian), "UK", str.equals("uk")),
                new LanguageVo("iv", Utils.getApp().getString(R.string.language_vietnamese), "VI", str.equals("iv")),
                new LanguageVo("zh", Utils.getApp().getString(R.string.language_chinese), "CN", str.equals("zh")),
                new LanguageVo("zh-HK", Utils.getApp().getString(R.string.language_chinese_hk), "HK", str.equals("zh-HK")),
                new LanguageVo("zh-TW", Utils.getApp().getString(R.string.language_chinese_tw), "TW", str.equals("zh-TW")));
        return listOf;
    }

    /**
     * Returns Resources that resolve strings and other values for the given locale while keeping
     * the rest of the context's current configuration. The context passed in is not changed, and a
     * new configuration context is created on each call.
     */
    public final Resources createLocalizedResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Copying first leaves the Configuration object held by the original Resources untouched
        // when the locale is set on the copy.
        Configuration configuration2 = new Configuration(configuration);
        configuration2.setLocale(locale);
        // createConfigurationContext returns a separate Context for the copied configuration; only
        // its Resources are returned, and the new context is not kept.
        Context createConfigurationContext = context.createConfigurationContext(configuration2);
        return createConfigurationContext.getResources();
    }
}
