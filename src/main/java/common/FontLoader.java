package common;

import android.graphics.Typeface;

import java.util.HashMap;

import unnamed.AppContext;

/**
 * Typefaces from the app's assets/fonts, cached by file name; the default typeface when the file
 * is missing or the app context is not set yet.
 */
public class FontLoader {
    public static final HashMap<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface getTypeface(String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null && AppContext.get() == null) {
            return Typeface.DEFAULT;
        }
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(AppContext.get().getContext().getAssets(), "fonts/" + name);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            cache.put(name, typeface);
        }
        return typeface;
    }

    /** The font names the font lists offer; {@link unnamed.FontManager} holds them. */
    public static String[] getFontNames() {
        return unnamed.FontManager.getFontNames();
    }

    public static Typeface load(String name) {
        return getTypeface(name);
    }

    public static Typeface loadFont(String name) {
        return getTypeface(name);
    }

    public static Typeface loadTypeface(String name) {
        return getTypeface(name);
    }
}
