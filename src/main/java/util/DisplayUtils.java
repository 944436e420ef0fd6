package util;

/**
 * Screen sizes through {@link common.DisplayUtils}.
 */
public class DisplayUtils {
    public static boolean isWideScreen() {
        return common.DisplayUtils.isWideScreen();
    }
}
