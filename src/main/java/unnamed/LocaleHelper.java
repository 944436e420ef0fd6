package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the app's chosen locale ("de", "en_US"; "" for the system one) to a context.
 */
public class LocaleHelper {
    public static Context wrap(Context context) {
        String chosen = WidgetSettings.getLocale(context);
        if (TextUtils.isEmpty(chosen)) {
            return context;
        }
        String[] parts = chosen.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
