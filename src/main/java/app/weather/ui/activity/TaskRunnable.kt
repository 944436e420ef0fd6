/*
 * Runs one posted action against [target], where [type] picks both the cast applied to [target]
 * and the call made on it. A wrong pairing throws ClassCastException. Type 0 opens the home screen
 * from the city manager, type 2 does nothing, and the other types forward [target] to library
 * calls.
 */
package app.weather.ui.activity

import android.content.Intent
import app.weather.db.WeatherCache.CityRepository
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.my.target.common.MyTargetContentProvider
import com.my.target.p8
import java.util.concurrent.atomic.AtomicLong

/**
 * Runs one of several posted tasks on [target], chosen by [type].
 */
class TaskRunnable(val target: Any, val type: Int) : Runnable {

	override fun run() {
		when (type) {
			0 -> {
				target as CityManagerActivity
				val intent = Intent(target.context, HomeActivity::class.java)
				// The position is the index of the last city in the repository's list, which is -1
				// when there are none.
				intent.putExtra("position", CityRepository.getInstance().getAllCities().size - 1)
				target.context.startActivity(intent)
			}
			1 -> {
				target as com.appodeal.ads.services.stack_analytics.crash_hunter.a
				target.g = AtomicLong(0)
				target.h.set(false)
			}
			2 -> {
				// Nothing to do for this type.
			}
			3 -> {
				target as com.facebook.appevents.codeless.c
				// Skips the call once CrashShieldHandler has marked the class as crashing, and any
				// throwable from b() goes to the handler rather than propagating.
				if (!CrashShieldHandler.isObjectCrashing(com.facebook.appevents.codeless.c::class.java)) {
					try {
						target.b()
					} catch (th: Throwable) {
						CrashShieldHandler.handleThrowable(th, com.facebook.appevents.codeless.c::class.java)
					}
				}
			}
			4 -> {
				target as DashMediaSource
				DashMediaSource.b(target)
			}
			5 -> {
				target as MyTargetContentProvider
				MyTargetContentProvider.a(target)
			}
			6 -> {
				target as p8
				p8.b(target)
			}
			7 -> {
				target as com.my.tracker.obfuscated.a
				com.my.tracker.obfuscated.a.c(target)
			}
			8 -> {
				target as com.my.tracker.obfuscated.m
				com.my.tracker.obfuscated.m.q(target)
			}
			else -> {
				// This branch is reached by every type not matched above, including negative ones.
				target as com.yandex.mobile.ads.banner.d
				com.yandex.mobile.ads.banner.d.e(target)
			}
		}
	}

}
