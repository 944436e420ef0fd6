/*
 * Decodes a drawable in two passes: the first reads only its bounds, the second reads the pixels
 * with a power-of-two sample size chosen so the result stays at least the asked width and height.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import unnamed.AppContext;

/**
 * Decodes a drawable resource of the app, scaled down towards the asked size.
 */
public class BitmapLoader {
    public static Bitmap load(int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(AppContext.get().getContext().getResources(), resId, options);
        int sample = 1;
        // Doubles the sample while one more halving still covers both sizes. For example, a
        // 1000x800 image asked at 300x300 gets 2 (500x400), because 4 would give 250x200. A width
        // or height of zero or less keeps 1.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(AppContext.get().getContext().getResources(), resId, options);
    }
}
