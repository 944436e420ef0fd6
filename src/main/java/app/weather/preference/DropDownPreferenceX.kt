/*
 * A clickable row that stores one choice from two parallel arrays: entries holds the shown text
 * and entryValues the stored strings. bindPreference reads the stored value and shows its entry as
 * the summary. A click opens a single-choice dialog, and select writes the picked value, updates
 * the summary and calls the listener. entries and entryValues must be set before bindPreference,
 * or the summary stays unfilled.
 */
package app.weather.preference

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import pro.caltalio.miweather8.R

/**
 * A settings row that shows its title and the chosen entry; a click opens the list of [entries].
 * The choice is stored as its entry value under [preferenceKey] and passed to [valueChangeListener].
 */
class DropDownPreferenceX @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Implementers override one of the two names; a choice calls [onValueChanged]. */
    interface DropDownChangeListener {
        /**
         * By default this forwards to onOptionChanged, so an implementer that overrides only
         * onOptionChanged still receives each choice.
         */
        fun onValueChanged(value: String) = onOptionChanged(value)

        fun onOptionChanged(key: String?) {}
    }

    /**
     * The JVM name stops this setter from clashing with the setEntries function below, which has
     * the same signature.
     */
    @set:JvmName("assignEntries")
    var entries: Array<CharSequence> = emptyArray()

    @set:JvmName("assignEntryValues")
    var entryValues: Array<CharSequence> = emptyArray()
    var preferencesName: String? = null
    var preferenceKey: String? = null
    var valueChangeListener: DropDownChangeListener? = null
    private var prefs: SharedPreferences? = null
    var value: String? = null
        private set

    init {
        setOnClickListener { showDropDown() }
    }

    fun setEntries(entries: Array<CharSequence>) {
        this.entries = entries
    }

    fun setEntryValues(entryValues: Array<CharSequence>) {
        this.entryValues = entryValues
    }

    fun bindPreference(fileName: String, key: String, defValue: String) {
        preferencesName = fileName
        bindPreference(context.getSharedPreferences(fileName, Context.MODE_PRIVATE), key, defValue)
    }

    fun bindPreference(preferences: SharedPreferences, key: String, defValue: String) {
        prefs = preferences
        preferenceKey = key
        value = preferences.getString(key, defValue)
        // The summary changes only when the stored value matches an entry value that has an entry
        // at the same index. Otherwise it keeps what it already showed.
        val index = entryValues.indexOfFirst { it.toString() == value }
        if (index >= 0 && index < entries.size) updateEntry(this, entries[index].toString())
    }

    fun setOnValueChangeListener(listener: DropDownChangeListener?) {
        valueChangeListener = listener
    }

    fun setOnValueChangeListener(block: (String) -> Unit) {
        valueChangeListener = object : DropDownChangeListener {
            override fun onValueChanged(value: String) = block(value)
        }
    }

    fun showDropDown() {
        // This is -1 when the value matches no entry value, and the list then opens with nothing
        // checked.
        val checked = entryValues.indexOfFirst { it.toString() == value }
        AlertDialog.Builder(context)
            .setTitle(findViewById<TextView>(R.id.preference_title)?.text)
            .setSingleChoiceItems(entries, checked) { dialog, which ->
                select(which)
                dialog.dismiss()
            }
            .show()
    }

    /** Stores the entry value at [index], shows its entry and tells the listener. */
    fun select(index: Int) {
        val newValue = entryValues[index].toString()
        value = newValue
        val key = preferenceKey
        // Without a key or bound preferences nothing is stored, but the value, summary and
        // listener are still updated. The index must be valid in both arrays.
        if (!key.isNullOrEmpty()) prefs?.edit()?.putString(key, newValue)?.apply()
        updateEntry(this, entries[index].toString())
        valueChangeListener?.onValueChanged(newValue)
    }

    companion object {
        @JvmStatic
        fun updateEntry(preference: DropDownPreferenceX, entry: String) {
            preference.findViewById<TextView>(R.id.preference_summary)?.text = entry
        }
    }
}
