package app.weather.ui.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Creates a coroutine scope bound to the main dispatcher.
 */
object CoroutineScopeFactory : () -> CoroutineScope {
    /**
     * Each call builds a new scope; the caller owns it and must cancel it.
     */
    override fun invoke(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
