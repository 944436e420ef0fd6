/*
 * Runs a suspend block on the IO dispatcher and, only when showLoading is 0, tracks the run in the
 * view model's loading counter and network state. A thrown error is turned into a message and is
 * not rethrown.
 */
package bz.zaa.weather.ui.base

import bz.zaa.weather.lib.net.NetState
import bz.zaa.weather.lib.net.exception.NetworkErrorMessages
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LaunchRequestJob(
        val showLoading: Int,
        private val viewModel: BaseViewModel,
        private val block: suspend CoroutineScope.() -> Unit
) {

    suspend fun execute() {
        try {
            // Any nonzero showLoading leaves the counter and the state untouched from start to
            // end.
            if (showLoading == 0) {
                viewModel.loadingCount.getAndIncrement()
                viewModel.netState.value = NetState.Loading()
            }
            withContext(
                Dispatchers.IO
            ) { block() }
        } catch (throwable: Throwable) {
            val errorMsg = NetworkErrorMessages.messageOf(throwable)
            // 只有指定默认加载框的才会关闭弹框
            if (showLoading == 0) {
                // With showLoading 0, a failing block moves the state from Loading to Error with
                // the message, then to Idle, and the finally block still runs afterwards.
                viewModel.netState.value = NetState.Error(errorMsg)
                viewModel.loadingCount.toString()
                viewModel.netState.value = NetState.Idle
            }
        } finally {
            // 只有指定默认加载框的才会关闭弹框
            if (showLoading == 0) {
                // This check keeps the counter from going below zero, and Idle is set on both
                // paths.
                if (viewModel.loadingCount.get() > 0) {
                    viewModel.loadingCount.getAndDecrement()
                    viewModel.netState.value = NetState.Idle
                } else {
                    viewModel.netState.value = NetState.Idle
                }
            }
        }
    }
}
