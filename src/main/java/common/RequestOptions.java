package common;

import android.graphics.drawable.Drawable;

/**
 * Glide request options.
 */
public class RequestOptions extends com.bumptech.glide.request.RequestOptions {
    @Override
    public RequestOptions placeholder(Drawable drawable) {
        return (RequestOptions) super.placeholder(drawable);
    }
}
