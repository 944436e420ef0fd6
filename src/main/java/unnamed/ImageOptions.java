package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Glide request options for {@link ImageLoader} (placeholder, size, ...).
 */
public class ImageOptions extends BaseRequestOptions<ImageOptions> {

    /** The drawable shown while loading and when there is nothing to load. */
    public ImageOptions setFallback(Drawable drawable) {
        return placeholder(drawable).fallback(drawable).error(drawable);
    }
}
