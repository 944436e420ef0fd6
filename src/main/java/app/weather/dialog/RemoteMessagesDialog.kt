package app.weather.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialog
import bz.zaa.weather.databinding.DialogRemoteMessagesBinding

/** Lists the remote config's messages; the caller sets the title and the list's adapter before [show]. */
class RemoteMessagesDialog(context: Context) : AppCompatDialog(context) {

    val binding: DialogRemoteMessagesBinding = DialogRemoteMessagesBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        binding.btnClose.setOnClickListener(DialogButtonClickListener(this, 2))
    }
}
