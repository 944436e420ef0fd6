/*
 * Shows a dialog that displays a page bundled in the app's assets inside a WebView. The binding
 * from createBinding is cast back to DialogMiuiThemeWidgetsBinding by the other overrides. The
 * confirm button closes the dialog, and the cancel button is hidden.
 */
package bz.zaa.weather.dialog

import android.content.Context
import android.view.View
import android.webkit.WebSettings
import androidx.viewbinding.ViewBinding
import bz.zaa.weather.databinding.DialogMiuiThemeWidgetsBinding
import bz.zaa.weather.lib.dialog.BaseDialog

/**
 * Dialog that shows the bundled MIUI theme widgets page in a WebView.
 */
class MiuiThemeWidgetsDialog(context: Context) :
    BaseDialog(context, 0.9f) {

    /**
     * The other overrides cast mBinding to this binding type, so returning a different binding
     * would make those casts throw ClassCastException.
     */
    override fun createBinding(): ViewBinding =
        DialogMiuiThemeWidgetsBinding.inflate(layoutInflater)

    override fun setListeners() {
        (mBinding as DialogMiuiThemeWidgetsBinding).btnConfirm.setOnClickListener { dismiss() }
    }

    override fun setupWebView() {
        setCanceledOnTouchOutside(true)
        (mBinding as DialogMiuiThemeWidgetsBinding).btnCancel.visibility = View.GONE

        (mBinding as DialogMiuiThemeWidgetsBinding).layoutMiuiThemeWidgetsWebview.settings.apply {
            // LOAD_NO_CACHE makes every load bypass the WebView cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Images from the network are blocked, but images loaded from local files still
            // display.
            blockNetworkImage = true
            loadsImagesAutomatically = true
            setGeolocationEnabled(false)
            setNeedInitialFocus(false)
            domStorageEnabled = true
            @Suppress("DEPRECATION")
            saveFormData = false
            // Text is shown at 80 percent of its normal size.
            textZoom = 80
        }

        (mBinding as DialogMiuiThemeWidgetsBinding).layoutMiuiThemeWidgetsWebview.loadUrl("file:///android_asset/www/miui_widgets.html")
    }
}
