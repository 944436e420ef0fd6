package app.weather.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

/** A list setting whose summary is the chosen entry. */
class ThemedListPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListPreference(context, attrs) {

    init {
        summaryProvider = SimpleSummaryProvider.getInstance()
    }
}
