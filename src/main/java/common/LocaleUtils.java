package common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app languages the user can choose, and the stored form of a locale ("de", "en_US").
 */
public class LocaleUtils {
    private static final String[] SUPPORTED = {"en", "de", "es", "fr", "it", "pl", "pt", "ru", "tr", "uk"};

    public static List<Locale> getSupportedLocales() {
        List<Locale> locales = new ArrayList<>();
        for (String language : SUPPORTED) {
            locales.add(new Locale(language));
        }
        return locales;
    }

    /** The stored locale, or the system's when none is stored. */
    public static Locale parseLocale(String value) {
        if (TextUtils.isEmpty(value)) {
            return Locale.getDefault();
        }
        String[] parts = value.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** The locale's name in its own language, e.g. "Deutsch". */
    public static String getDisplayName(Locale locale) {
        String name = locale.getDisplayName(locale);
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
