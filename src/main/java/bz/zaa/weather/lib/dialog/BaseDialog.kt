package bz.zaa.weather.lib.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * Base of the Kotlin part's dialogs: the subclass gives its binding and hooks; the dialog is
 * [widthRatio] of the screen wide.
 */
abstract class BaseDialog(context: Context, private val widthRatio: Float) : Dialog(context) {

    lateinit var mBinding: ViewBinding

    abstract fun createBinding(): ViewBinding

    abstract fun setListeners()

    abstract fun setupWebView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = createBinding()
        setContentView(mBinding.root)
        window?.setLayout((Resources.getSystem().displayMetrics.widthPixels * widthRatio).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        setListeners()
        setupWebView()
    }
}
