/*
 * Both methods return common.FontLoader's typeface for a name, so getTypeface and loadFont give
 * the same result.
 */
package util;

import android.graphics.Typeface;

/**
 * Typefaces through {@link common.FontLoader}.
 */
public class FontLoader {
    public static Typeface getTypeface(String name) {
        return common.FontLoader.getTypeface(name);
    }

    public static Typeface loadFont(String name) {
        return common.FontLoader.getTypeface(name);
    }
}
