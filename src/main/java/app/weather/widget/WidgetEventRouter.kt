/*
 * Forwards callbacks from several libraries to static helper methods. Each override passes along
 * its own parameters together with the stored `target` and `arg` values, which it casts to the
 * types that helper expects. The `kind` field picks the helper only in the section-style `a`
 * overload and in the single-argument `invoke`; every other override ignores it. If a stored value
 * does not match the cast a branch makes, the call throws instead of reaching the helper.
 */
package app.weather.widget

import android.app.WallpaperManager
import bz.zaa.weather.lib.permission.PermissionCallback
import com.facebook.d0
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.TracksInfo
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.my.target.ads.MyTargetView
import com.my.target.c0
import com.my.target.n3
import com.my.target.nativeads.NativeAdLoader
import com.my.target.s2
import com.my.target.u2
import com.my.target.v0
import com.my.target.w2
import com.my.target.x2
import com.my.target.z2
import com.yandex.mobile.ads.impl.qc0
import com.yandex.mobile.ads.impl.sc0

/**
 * `target` and `arg` are untyped holders whose meaning depends on which callback fires, so one
 * instance is only valid for the callback its values were built for.
 */
class WidgetEventRouter(
    @JvmField val target: Any?,
    @JvmField val arg: Any?,
    @JvmField val kind: Int
) :
    PermissionCallback,
    com.facebook.appevents.codeless.f.a,
    ListenerSet.Event<Any>,
    ListenerSet.IterationFinishedEvent<Any>,
    DefaultTrackSelector.TrackInfo.Factory,
    c0.b,
    com.my.target.s.b,
    com.my.target.i.c,
    sc0.a {

    /**
     * Kind 13 goes to MyTargetView, kind 14 goes to NativeAdLoader, and any other value goes to
     * v0.b. The `section` is cast to a different subtype in each branch, so the caller must pair
     * `kind` with matching values.
     */
    override fun a(section: s2?, error: String?) {
        when (kind) {
            13 -> MyTargetView.a(target as MyTargetView?, arg as n3.a?, section as z2?, error)
            14 -> NativeAdLoader.a(target as NativeAdLoader?, arg as com.my.target.b?, section as x2?, error)
            else -> v0.b(target as v0?, arg as w2?, section as u2?, error)
        }
    }

    /**
     * Ignores `kind`: this overload always goes to the initializer's static `a`.
     */
    override fun a(result: qc0?) {
        com.yandex.mobile.ads.core.initializer.e.a(
            target as com.yandex.mobile.ads.core.initializer.e?,
            arg as com.yandex.mobile.ads.core.initializer.e.b?,
            result
        )
    }

    /** Shows the current wallpaper ([target]) behind the widget preview of the activity ([arg]). */
    override fun refreshWallpaperPreview() {
        // These casts are non-nullable, so a null `target` or `arg` throws here instead of leaving
        // the preview unchanged.
        val wm = target as WallpaperManager
        val act = arg as AppWidgetConfigActivity
        val drawable = wm.drawable
        act.binding.wallpaperImage.setImageDrawable(drawable)
    }

    override fun c() {
        val setting   = target as com.facebook.internal.g?
        val appId     = arg    as String
        // The body runs only when the crashshield check on `b` returns false, and anything it
        // throws is passed to crashshield `a.a` rather than escaping.
        if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.codeless.b::class.java)) {
            try {
                var server = false
                // False when `setting` is null, so a missing setting alone blocks the final call.
                val setUp = setting != null && setting.g
                val userSettings = d0.a_5
                // `server` stays false if this check returns true or if either call below throws.
                if (!com.facebook.internal.instrument.crashshield.a.b(d0::class.java)) {
                    try {
                        userSettings.d()
                        server = d0.g.a()
                    } catch (t: Throwable) {
                        com.facebook.internal.instrument.crashshield.a.a(t, d0::class.java)
                    }
                }
                // Both flags must hold: for example, with setUp true and server false, nothing is
                // sent for `appId`.
                if (setUp && server) {
                    com.facebook.appevents.codeless.b.a_5.a(appId)
                }
            } catch (t: Throwable) {
                com.facebook.internal.instrument.crashshield.a.a(t, com.facebook.appevents.codeless.b::class.java)
            }
        }
    }

    /**
     * Ignores `kind` and always builds the list through `DefaultTrackSelector.d` from the stored
     * Parameters and String.
     */
    override fun create(trackIndex: Int, group: TrackGroup, ids: IntArray): List<*> =
        DefaultTrackSelector.d(target as DefaultTrackSelector.Parameters?, arg as String?, trackIndex, group, ids)

    /**
     * Kinds 2–4 and 6–10 each pick one helper with a matching `arg` type. For example, kind 7
     * casts `arg` to AudioAttributes for `N`. Every other value, including 5, falls through to
     * `o`, which expects a List.
     */
    public override fun invoke(listener: Any) {
        when (kind) {
            2 -> DefaultAnalyticsCollector.n(target as AnalyticsListener.EventTime?, arg as DeviceInfo?, listener as AnalyticsListener)
            3 -> DefaultAnalyticsCollector.g(target as AnalyticsListener.EventTime?, arg as TrackSelectionParameters?, listener as AnalyticsListener)
            4 -> DefaultAnalyticsCollector.B(target as AnalyticsListener.EventTime?, arg as PlaybackException?, listener as AnalyticsListener)
            6 -> DefaultAnalyticsCollector.A(target as AnalyticsListener.EventTime?, arg as TracksInfo?, listener as AnalyticsListener)
            7 -> DefaultAnalyticsCollector.N(target as AnalyticsListener.EventTime?, arg as AudioAttributes?, listener as AnalyticsListener)
            8 -> DefaultAnalyticsCollector.C(target as AnalyticsListener.EventTime?, arg as MediaLoadData?, listener as AnalyticsListener)
            9 -> DefaultAnalyticsCollector.x(target as AnalyticsListener.EventTime?, arg as Player.Commands?, listener as AnalyticsListener)
            10 -> DefaultAnalyticsCollector.R(target as AnalyticsListener.EventTime?, arg as MediaMetadata?, listener as AnalyticsListener)
            else -> DefaultAnalyticsCollector.o(target as AnalyticsListener.EventTime?, arg as List<*>?, listener as AnalyticsListener)
        }
    }

    /**
     * The flags overload ignores `kind`: `target` must be a DefaultAnalyticsCollector and `arg` a
     * Player.
     */
    override fun invoke(listener: Any, flags: FlagSet) =
        DefaultAnalyticsCollector.f0(target as DefaultAnalyticsCollector?, arg as Player?, listener as AnalyticsListener, flags)
}
