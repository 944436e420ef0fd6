/*
 * Thin wrappers over the themed Resources calls for colours and drawables.
 */
package common;

import android.content.res.Resources;

/**
 * Resource colour access.
 */
public class DrawableUtils {
    public static int getColor(Resources res, int id, Resources.Theme theme) {
        return res.getColor(id, theme);
    }

    public static android.graphics.drawable.Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }

    /**
     * Same result as getColor; it only delegates.
     */
    public static int getColorCompat(Resources res, int id, Resources.Theme theme) {
        return getColor(res, id, theme);
    }
}
