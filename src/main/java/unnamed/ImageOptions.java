package unnamed;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Glide request options for {@link ImageLoader} (placeholder, size, ...).
 */
public class ImageOptions extends BaseRequestOptions<ImageOptions> {
}
