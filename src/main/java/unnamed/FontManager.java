package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fonts a widget text can take: "--" for the default font, the system font families, and the
 * font files in the app's assets/fonts (loaded through {@link common.FontLoader}).
 */
public class FontManager {
    public enum Source { asset, system }

    /** The name that stands for the default font. */
    public static final String DEFAULT = "--";

    private static final String[] SYSTEM_FAMILIES = {"sans-serif", "sans-serif-light", "sans-serif-thin",
            "sans-serif-medium", "sans-serif-condensed", "serif", "monospace", "casual", "cursive"};

    private static final FontManager instance = new FontManager();

    public static FontManager getInstance() {
        return instance;
    }

    public static String[] getFontNames() {
        List<String> names = new ArrayList<>();
        names.add(DEFAULT);
        names.addAll(Arrays.asList(SYSTEM_FAMILIES));
        if (AppContext.get() != null) {
            try {
                String[] files = AppContext.get().getContext().getAssets().list("fonts");
                if (files != null) {
                    names.addAll(Arrays.asList(files));
                }
            } catch (IOException e) {
                // No font files: the default and system fonts remain.
            }
        }
        return names.toArray(new String[0]);
    }

    public static Typeface getTypeface(String name) {
        if (name == null || name.isEmpty() || DEFAULT.equals(name)) {
            return Typeface.DEFAULT;
        }
        if (Arrays.asList(SYSTEM_FAMILIES).contains(name)) {
            return Typeface.create(name, Typeface.NORMAL);
        }
        return common.FontLoader.getTypeface(name);
    }

    public Typeface getTypeface(Context context, String name, Source source) {
        if (source == Source.system) {
            return Typeface.create(name, Typeface.NORMAL);
        }
        return getTypeface(name);
    }

    /** Sets the font that the view's layout names in its "fontName" attribute. */
    public void applyFont(TextView view, AttributeSet attrs) {
        if (attrs == null || view.isInEditMode()) {
            return;
        }
        String name = attrs.getAttributeValue(null, "fontName");
        if (name != null) {
            view.setTypeface(getTypeface(name));
        }
    }
}
