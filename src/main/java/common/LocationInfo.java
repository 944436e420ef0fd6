package common;

import android.graphics.drawable.Drawable;

/**
 * An icon pack: one built into the app ("miui8", "yunos", "simple" weather icons, "default",
 * "default_big" temperature icons) or an installed package that holds the app's icon names.
 */
public class LocationInfo {
    public String packageName;
    public String title;
    public String displayName;
    public String summary;
    public String version;
    public String date;
    public String author;
    public Drawable icon;
    /** Whether the preview icon is a monochrome one that the list tints. */
    public boolean tinted;
    boolean builtIn;

    public boolean isBuiltIn() {
        return builtIn;
    }
}
