package common;

import java.util.Locale;

/**
 * Numbers as the settings rows show them.
 */
public class FormatUtils {
    /** The value with the given number of decimals, e.g. format(1.2f, 2) is "1.20". */
    public static String format(float value, int decimals) {
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }
}
