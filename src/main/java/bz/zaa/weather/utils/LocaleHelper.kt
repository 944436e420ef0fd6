package bz.zaa.weather.utils

import android.content.res.Resources
import java.util.Locale

/**
 * The app's languages, index by index with the language setting's [values]; "system" (or a value
 * not in the list) stands for the phone's own language.
 */
class LocaleHelper(private val values: Array<String>) {

    fun localeAt(position: Int): Locale {
        val tag = values.getOrNull(position)
        if (tag == null || tag == "system") return Resources.getSystem().configuration.locales[0]
        return Locale.forLanguageTag(tag)
    }
}
