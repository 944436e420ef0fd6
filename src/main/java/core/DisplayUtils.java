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
}
