package bz.zaa.weather.ui.base

import android.graphics.Color
import android.view.View
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/** A [BaseActivity] with a view model of type [VM], made on first use. */
abstract class BaseVmActivity<VM : BaseViewModel, B : ViewBinding> : BaseActivity<B>() {

    @Suppress("UNCHECKED_CAST")
    val viewModel: VM by lazy {
        var type = javaClass.genericSuperclass
        while (type !is ParameterizedType || type.rawType != BaseVmActivity::class.java) {
            type = ((if (type is ParameterizedType) type.rawType else type) as Class<*>).genericSuperclass
        }
        ViewModelProvider(this)[type.actualTypeArguments[0] as Class<VM>]
    }

    /** Lays the content under transparent system bars. */
    fun initWindow() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    /** Dark system-bar icons on a light theme, light ones on a dark theme. */
    fun handleSystemBars() {
        val night = resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !night
            isAppearanceLightNavigationBars = !night
        }
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
