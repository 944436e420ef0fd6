package util;

import android.text.TextUtils;

/**
 * Text helpers.
 */
public class StringUtils {

    /** Upper-cases the first character: "monday" gives "Monday". */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
