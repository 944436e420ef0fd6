package common;

import android.content.Context;

/**
 * Theme-dependent drawing choices.
 */
public class ThemeUtils {
    /** Weather icons are greyed in the light theme. */
    public static boolean shouldTint(Context context, String themeSetting) {
        return "light".equals(themeSetting);
    }
}
