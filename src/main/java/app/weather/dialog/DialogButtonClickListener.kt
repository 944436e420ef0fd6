/*
 * Dispatches clicks by the type fixed at construction, casting target to the class that case
 * expects; a mismatched pair fails with ClassCastException when clicked. Most cases dismiss a
 * dialog or start an activity; type 5 saves city changes and then refreshes the list, and type 7
 * loads stored remote messages and shows them in a new RemoteMessagesDialog.
 */
package app.weather.dialog

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import bz.zaa.weather.bean.RemoteMessage
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.RemoteMessageListType
import app.weather.ui.activity.AboutActivity
import app.weather.ui.activity.CityManagerActivity
import app.weather.ui.activity.HomeActivity
import app.weather.ui.fragment.WeatherFragment
import com.google.gson.Gson
import com.my.target.c6
import pro.caltalio.miweather8.R

// Click handler shared by several screens; [type] selects the action run on [target].
class DialogButtonClickListener(
    private val target: Any,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> (target as FontListDialog).dismiss()
            1 -> (target as RadarViewLegendDialog).dismiss()
            2 -> (target as RemoteMessagesDialog).dismiss()
            3 -> (target as WebViewDialog).dismiss()
            4 -> {
                // The address is stored Base64-encoded and decoded to bytes, then to a string,
                // before being parsed as a URI.
                val id = Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT)
                val uri = Uri.parse(String(id))
                val intent = Intent(Intent.ACTION_VIEW).setData(uri)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                (target as AboutActivity).startActivity(intent)
            }
            5 -> {
                val activity = target as CityManagerActivity
                activity.saveChanges()
                activity.refreshList()
            }
            6 -> with(target as HomeActivity) {
                startActivity(Intent(target, CityManagerActivity::class.java))
            }
            7 -> {
                target as WeatherFragment

                // Stored messages that fail to parse are treated as none.
                val messages = AppPrefs.getString("remote_messages", "").let {
                    // An empty preference string skips parsing and gives an empty list; parsed
                    // messages are kept only when isValid returns true, so the dialog may show no
                    // rows.
                    if (it.isNotEmpty()) {
                        try {
                            Gson().fromJson<List<RemoteMessage>>(it, RemoteMessageListType().type).filter { msg -> msg.isValid() }
                        } catch (e: Exception) {
                            emptyList()
                        }
                    } else emptyList()
                }

                // requireContext throws IllegalStateException if the fragment is not attached when
                // the click arrives.
                val context = target.requireContext()
                val dialog = RemoteMessagesDialog(context)
                dialog.binding.tvTitle.text = dialog.context.resources.getString(R.string.dialog_information_title)

                // The adapter and linear layout manager are set before show, so the list is ready
                // when the dialog appears.
                dialog.binding.rvMessages.adapter = RemoteMessagesAdapter(messages)
                dialog.binding.rvMessages.layoutManager = LinearLayoutManager(dialog.context)

                dialog.show()
            }
            else -> { c6.a(target as c6, v) }
        }
    }
}
