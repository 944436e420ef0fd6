package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/** The wallpaper under the name the older 4x2 screen uses; {@link WallpaperLoader} holds it. */
public class WallpaperUtils extends WallpaperLoader {

    public static Drawable getWallpaperDrawable(Activity activity) {
        return loadWallpaper(activity);
    }
}
