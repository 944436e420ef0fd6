/*
 * Registers the app's generated Glide module with default options. Returning false from
 * isManifestParsingEnabled stops Glide from also looking for modules declared in the manifest.
 */
package pro.caltalio.miweather8;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class M8GlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
