/*
 * Returns whatever common.FontLoader.getTypeface gives for the same name.
 */
package a;

import android.graphics.Typeface;

/**
 * Typefaces through {@link common.FontLoader}.
 */
public class FontLoader {
    public static Typeface load(String name) {
        return common.FontLoader.getTypeface(name);
    }
}
