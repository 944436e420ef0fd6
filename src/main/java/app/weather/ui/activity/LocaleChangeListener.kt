/*
 * Reacts to a language choice in a drop-down. It maps the picked value to a locale by its position
 * in values. If that locale differs from the current one, it saves and applies it app-wide.
 */
package app.weather.ui.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import app.weather.lib.utils.AppPrefs
import app.weather.preference.DropDownPreferenceX
import bz.zaa.weather.utils.LocaleHelper
import java.util.Locale

class LocaleChangeListener(
    val values: Array<String>,
    val languages: LocaleHelper,
    val currentLocale: Locale,
    val activity: SettingsActivity2
): DropDownPreferenceX.DropDownChangeListener {
    override fun onValueChanged(value: String) {
        // The index is -1 when no entry equals the value; localeAt then receives -1.
        val position = values.indexOfFirst { it == value }
        val newLocale = languages.localeAt(position)
        if(newLocale != currentLocale) {
            // Locale.toString() joins parts with an underscore, so "pt_BR" becomes the tag
            // "pt-BR". The stored preference and the LocaleListCompat both use this tag form.
            AppPrefs.setAppLanguage(newLocale.toString().replace("_","-"))
            val appLocale: LocaleListCompat = LocaleListCompat.forLanguageTags(newLocale.toString().replace("_","-"))
            AppCompatDelegate.setApplicationLocales(appLocale)

            val nextIsRtl = TextUtils.getLayoutDirectionFromLocale(newLocale) == View.LAYOUT_DIRECTION_RTL
            val prevIsRtl = TextUtils.getLayoutDirectionFromLocale(currentLocale) == View.LAYOUT_DIRECTION_RTL
            // Switching to or from a right-to-left language restarts through the splash screen
            if(nextIsRtl || prevIsRtl) {
                val intent = Intent(activity, SplashActivity::class.java)
                // The splash screen is started 500 ms later on the main thread rather than
                // straight away.
                Handler(Looper.getMainLooper()).postDelayed({ activity.startActivity(intent) }, 500)
            }
        }
    }
}
