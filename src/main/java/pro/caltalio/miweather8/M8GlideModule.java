package pro.caltalio.miweather8;

import android.content.Context;

import unnamed.BaseGlideModule;
import unnamed.GlideOptionsBuilder;

public class M8GlideModule extends BaseGlideModule {
    @Override
    public void applyOptions(Context context, GlideOptionsBuilder builder) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false keeps Glide from reading modules from the manifest, so only this module
        // is used.
        return false;
    }
}
