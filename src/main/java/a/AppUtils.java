/*
 * Static pass-throughs: each method hands its arguments unchanged to the same-named method of
 * common.AppUtils and returns what it returns.
 */
package a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Drawing helpers through {@link common.AppUtils}.
 */
public class AppUtils {
    public static int resolveColor(Context context, int attr) {
        return common.AppUtils.resolveColor(context, attr);
    }

    public static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        common.AppUtils.drawText(canvas, text, x, y, paint);
    }
}
