package unnamed;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.Arrays;

import common.FontLoader;

/**
 * The widgets' text fonts: a name is a system font family (the list's first entries) or the file
 * name of a font in assets/fonts; an empty or unknown name gives the default typeface.
 */
public class ColorUtils {
    public static final String[] SYSTEM_FONTS = {"sans-serif", "sans-serif-light", "sans-serif-condensed", "serif", "monospace"};

    public static String[] getFontNames() {
        String[] assets = new String[0];
        if (AppContext.get() != null) {
            try {
                assets = AppContext.get().getContext().getAssets().list("fonts");
            } catch (java.io.IOException e) {
                // No font files: the system families only.
            }
        }
        String[] names = Arrays.copyOf(SYSTEM_FONTS, SYSTEM_FONTS.length + assets.length);
        System.arraycopy(assets, 0, names, SYSTEM_FONTS.length, assets.length);
        return names;
    }

    public static String[] getFonts() {
        return getFontNames();
    }

    public static String[] fontNames() {
        return getFontNames();
    }

    public static Typeface getTypeface(String name) {
        if (TextUtils.isEmpty(name)) {
            return Typeface.DEFAULT;
        }
        if (Arrays.asList(SYSTEM_FONTS).contains(name)) {
            return Typeface.create(name, Typeface.NORMAL);
        }
        return FontLoader.getTypeface(name);
    }

    public static Typeface createTypeface(String name) {
        return getTypeface(name);
    }

    public static Typeface resolveColor(String name) {
        return getTypeface(name);
    }

    public static Typeface parse(String name) {
        return getTypeface(name);
    }

    public static Typeface getFont(String name) {
        return getTypeface(name);
    }

    public static Typeface resolveStyle(String name) {
        return getTypeface(name);
    }

    public static Typeface getColorByIndex(String name) {
        return getTypeface(name);
    }
}
