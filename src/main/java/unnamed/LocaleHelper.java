package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the app's chosen locale ("de", "en_US"; "" for the system one) and font scale (1.0 for
 * the system one) to a context.
 */
public class LocaleHelper {
    public static Context wrap(Context context) {
        String chosen = WidgetSettings.getLocale(context);
        float fontScale = common.ThemeManager.GeneralPrefs.getFontScale(context);
        if (TextUtils.isEmpty(chosen) && fontScale == 1.0f) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (!TextUtils.isEmpty(chosen)) {
            String[] parts = chosen.split("_");
            config.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
        }
        if (fontScale != 1.0f) {
            config.fontScale = fontScale;
        }
        return context.createConfigurationContext(config);
    }
}
