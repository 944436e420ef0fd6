package unnamed;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The home-screen wallpaper (the widget settings screens draw their preview on it) and text drawn
 * into bitmaps, so that widgets can show it in any font.
 */
public class WallpaperLoader {

    /** The wallpaper, or null when it cannot be read. */
    public static Drawable loadWallpaper(Activity activity) {
        try {
            return WallpaperManager.getInstance(activity).getDrawable();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    public static Drawable load(Activity activity) {
        return loadWallpaper(activity);
    }

    /**
     * The text in the typeface and colour at size sp, bold or not, with a soft dark shadow when
     * shadow is set; one line, as wide as the text.
     */
    public static Bitmap createTextBitmap(CharSequence text, Typeface typeface, int color, float size, boolean bold, boolean shadow) {
        String s = text == null ? "" : text.toString();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setFakeBoldText(bold);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, Resources.getSystem().getDisplayMetrics()));
        float radius = shadow ? paint.getTextSize() / 12f : 0f;
        if (shadow) {
            paint.setShadowLayer(radius, radius / 2f, radius / 2f, Color.argb(160, 0, 0, 0));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int pad = (int) Math.ceil(radius * 1.5f);
        int width = Math.max(1, (int) Math.ceil(paint.measureText(s)) + 2 * pad);
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * pad);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(s, pad, pad - metrics.ascent, paint);
        return bitmap;
    }

    public static Bitmap renderText(CharSequence text, Typeface typeface, int color, float size, boolean bold, boolean shadow) {
        return createTextBitmap(text, typeface, color, size, bold, shadow);
    }

    public static Bitmap renderTextBitmap(CharSequence text, Typeface typeface, int color, float size, boolean bold, boolean shadow) {
        return createTextBitmap(text, typeface, color, size, bold, shadow);
    }
}
