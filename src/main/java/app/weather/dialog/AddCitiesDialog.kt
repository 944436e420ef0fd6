/*
 * Builds an AlertDialog from string resources on each onCreateDialog call, so a recreated fragment
 * gets a fresh one. The positive button starts CityManagerActivity from this fragment, and cancel
 * has a null listener, so it only dismisses.
 */
package app.weather.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.weather.ui.activity.CityManagerActivity
import pro.caltalio.miweather8.R

/** Home's "add city" dialog: its button opens the city manager to search a city by name. */
class AddCitiesDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.add_cities_title)
            .setMessage(R.string.add_cities_message)
            .setPositiveButton(R.string.add_cities_search) { _, _ ->
                startActivity(Intent(requireContext(), CityManagerActivity::class.java))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
