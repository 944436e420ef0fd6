/*
 * Forwards callbacks from permission, tab-mediator, refresh, task-success, listener-set and
 * several SDK interfaces to target, casting it by kind. Same-named methods from different
 * interfaces share one body, so kind alone picks the helper that runs. A kind paired with the
 * wrong target type throws ClassCastException at the first callback.
 */
package app.weather.ui.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import bz.zaa.weather.lib.permission.PermissionCallback
import bz.zaa.weather.view.swiperefresh.SwipeRefreshLayout
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.my.target.c6
import com.my.target.h1
import com.my.target.h6
import com.my.target.instreamads.InstreamAudioAd
import com.my.target.k0
import com.my.target.n6
import com.my.target.nativeads.NativeAd
import com.my.target.nativeads.NativeBannerAd
import com.my.target.o0
import com.my.target.p0
import com.my.target.p8
import com.my.target.r4
import com.my.target.s2
import com.my.target.u2
import com.my.target.u6
import com.my.target.x2
import com.my.target.y8

/**
 * Callback shared by several screens and SDK components; [kind] selects the target and action.
 */
class CallbackAdapter(
    val target: Any,
    val kind: Int,
) : PermissionCallback, TabLayoutMediator.TabConfigurationStrategy,
    SwipeRefreshLayout.OnRefreshListener,
    OnSuccessListener<Any?>,
    ListenerSet.Event<Any?>, c6.a, com.my.target.i.c, y8.a,
    n6.b.a, com.my.target.s.b,
    p8.a, u6.a, h6.a {
    /**
     * Kind 6 calls b() on the target as h1, kind 8 passes it to k0.a, and any other kind passes it
     * to n6.g.
     */
    override fun a() {
        when (kind) {
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val fn = target as h1
                fn.b()
            }
            8 -> {
                @Suppress("UNCHECKED_CAST")
                val fn = target as k0
                k0.a(fn)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val fn = target as n6
                n6.g(fn)
            }
        }
    }

    /**
     * The first argument is narrowed to u2 for kind 7 and to x2 otherwise; the casts are nullable,
     * so a null argument passes through as null.
     */
    override fun a(t1: s2?, t2: String?) {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            7 -> {
                val fn = target as InstreamAudioAd
                InstreamAudioAd.a(fn, t1 as u2?, t2)
            }
            10 -> {
                val fn = target as NativeAd
                NativeAd.a(fn, t1 as x2?, t2)
            }
            else -> {
                val fn = target as NativeBannerAd
                NativeBannerAd.a(fn, t1 as x2?, t2)
            }
        }
    }

    /**
     * Kind 12 hands the flag to the static o0.c together with the target; any other kind calls b
     * on the target as p0.
     */
    override fun a(isChecked: Boolean) {
        when (kind) {
            12 -> {
                @Suppress("UNCHECKED_CAST")
                val fn = target as o0
                o0.c(fn, isChecked)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val fn = target as p0
                fn.b(isChecked)
            }
        }
    }

    /**
     * Any kind but 0 starts SplashStartCoroutine in the splash activity's lifecycleScope, so it is
     * cancelled when that activity is destroyed.
     */
    override fun onTriggered() {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val fn = target as CityManagerActivity
                fn.reload()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val fn = target as SplashActivity
                fn.lifecycleScope.launch(block = SplashStartCoroutine(fn, null))
            }
        }
    }

    override fun d() {
        (target as r4).k()
    }

    /**
     * Ignores kind: target is the event time, passed with each listener to the collector's static
     * helper.
     */
    override fun invoke(listener: Any?) {
        DefaultAnalyticsCollector.y(
            target as AnalyticsListener.EventTime,
            listener as AnalyticsListener,
        )
    }

    /**
     * Every kind moves the home pager to the tab's position without animation.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            else -> {
                val fn = target as HomeActivity
                fn.binding!!.viewPager.setCurrentItem(tab.position, false)
            }
        }
    }

    /**
     * Every kind treats target as a function of the location settings response and invokes it with
     * the result.
     */
    override fun onSuccess(response: Any?) {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            else -> {
                val fn = target as (LocationSettingsResponse) -> Unit
                fn.invoke(response as LocationSettingsResponse)
            }
        }
    }

}
