package app.weather.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import bz.zaa.weather.databinding.DialogWebviewBinding
import bz.zaa.weather.lib.dialog.BaseDialog

/**
 * Shows the page at [url] under [title]. The action button stays hidden unless a caller sets it up
 * before [show].
 */
class WebViewDialog(context: Context, private val url: String, private val title: String) :
    BaseDialog(context, 0.9f) {

    val binding: DialogWebviewBinding = DialogWebviewBinding.inflate(LayoutInflater.from(context))

    init {
        binding.button.visibility = View.GONE
    }

    override fun createBinding(): ViewBinding = binding

    override fun setListeners() {
        binding.btnClose.setOnClickListener(DialogButtonClickListener(this, 3))
    }

    override fun setupWebView() {
        setCanceledOnTouchOutside(true)
        binding.tvTitle.text = title
        binding.webView.loadUrl(url)
    }
}
