package pro.caltalio.miweather8.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;

import common.AppUtils;
import pro.caltalio.miweather8.service.TranslateService;
import unnamed.IntentMatcher;

/**
 * Settings and helpers of this package; the values are those of {@link AppUtils}.
 */
public class Prefs {

    /** The app language ("en", "de", ...). */
    public static String getLanguage(Context context) {
        return AppUtils.getLanguage(context);
    }

    /** Has the saved cities' names fetched again in the app language. */
    public static void startTranslate(Context context) {
        context.startService(new Intent(context, TranslateService.class));
    }

    public static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        IntentMatcher.drawText(canvas, text, x, y, paint);
    }
}
