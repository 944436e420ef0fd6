package unnamed;

import android.content.Context;

/**
 * Whether the widgets tint their weather icons with the widget's icon colour: the app's own
 * single-colour icon sets are tinted; the default coloured set and installed icon packs (named by
 * their package) are drawn as they are.
 */
public class ColorFilterHelper {
    public static boolean isEnabled(Context context, String iconSet) {
        return iconSet != null && !iconSet.equals("default") && !iconSet.contains(".");
    }

    public static boolean isTintable(Context context, String iconSet) {
        return isEnabled(context, iconSet);
    }

    public static boolean shouldTint(Context context, String iconSet) {
        return isEnabled(context, iconSet);
    }

    public static boolean isFilterSet(Context context, String iconSet) {
        return isEnabled(context, iconSet);
    }

    public static boolean isColorFilterEnabled(Context context, String iconSet) {
        return isEnabled(context, iconSet);
    }
}
