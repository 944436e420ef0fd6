package unnamed;

import android.graphics.Typeface;

/** The widget fonts under the name the 1x1 screen uses; {@link FontManager} holds them. */
public class FontProvider {

    public static String[] getFontNames() {
        return FontManager.getFontNames();
    }

    public static Typeface getTypeface(String name) {
        return FontManager.getTypeface(name);
    }
}
