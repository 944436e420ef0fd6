package a;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Glide request options.
 */
public class RequestOptions extends com.bumptech.glide.request.RequestOptions {
    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (RequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions dontAnimate() {
        return (RequestOptions) super.dontAnimate();
    }
}
