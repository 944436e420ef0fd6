package util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Drawables by resource id (through {@link common.DrawableUtils}).
 */
public class DrawableUtils {
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return common.DrawableUtils.getDrawable(res, id, theme);
    }
}
