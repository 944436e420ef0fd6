package app.weather.ui.fragment

import app.weather.lib.utils.AstroUtils
import app.weather.ui.activity.HomeActivity
import bz.zaa.weather.bean.Now
import kotlinx.coroutines.CoroutineScope

/**
 * Run while the page is in front: takes [now]'s weather code as the page's, and passes it to
 * home, whose background shows that weather. The third argument is the continuation slot of the
 * compiled form; it is not used.
 */
class CurrentWeatherLoader(
    private val fragment: WeatherFragment,
    private val now: Now,
    @Suppress("UNUSED_PARAMETER") completion: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.cityId = now.icon
        fragment.showAstro = AstroUtils.shouldShowAstro(now.icon.toIntOrNull() ?: 1)
        (fragment.activity as? HomeActivity)?.viewModel?.selectCityEvent?.value = now.icon
    }
}
