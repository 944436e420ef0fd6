package bz.zaa.weather.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bz.zaa.weather.lib.net.NetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

/** Base of the view models: a shared loading counter and network state for their requests. */
open class BaseViewModel : ViewModel() {

    val loadingCount = AtomicInteger(0)

    val netState = MutableLiveData<NetState>()

    /** Runs [block] on the IO dispatcher; with [showLoading] 0 it drives [netState]. */
    fun launch(block: suspend CoroutineScope.() -> Unit, showLoading: Int = 0): Job =
        viewModelScope.launch { LaunchRequestJob(showLoading, this@BaseViewModel, block).execute() }
}
