package common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/** Drawables the current theme names by attribute. */
public class DrawableHelper {

    /** The drawable the theme gives the attribute, or null when it gives none. */
    public static Drawable getThemedDrawable(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }
}
