package core;

import android.content.Context;

/**
 * Screen size conversions.
 */
public class DisplayUtils {

    /** Density-independent pixels as whole screen pixels. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The height of a list's empty filler: 0, so that it fills its parent. */
    public static int getEmptyViewHeight(android.app.Activity activity) {
        return 0;
    }
}
