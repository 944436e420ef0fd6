/*
 * A single class implements interpolation, preference listeners, Play services task completion,
 * feature-check callbacks, ExoPlayer listener events, bundle creators and extractor factories.
 * Each method picks its branch from the integer type fixed at construction. The companion holds
 * one shared instance per type value from 0 to 29, so callers select behaviour by choosing an
 * instance rather than by passing arguments. The only field is the immutable type, so one instance
 * can serve any number of callers and threads.
 */
package androidx.constraintlayout.core.state

import android.location.Location
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

import bz.zaa.weather.WeatherApp
import app.weather.lib.utils.AppPrefs
import app.weather.preference.DropDownPreferenceX
import bz.zaa.weather.utils.SwitchingRunnable

import com.birjuvachhani.locus.o
import com.facebook.internal.instrument.e
import com.facebook.internal.r
import com.facebook.internal.s
import com.facebook.n
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.HeartRating
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Rating
import com.google.android.exoplayer2.ThumbRating
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.extractor.flac.FlacExtractor
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor
import com.google.android.exoplayer2.util.Consumer
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import java.io.File
import java.util.ArrayList

import org.json.JSONArray

/** Shared callback whose behaviour is selected by [type]. */
class SwitchingCallback(val type: Int) : Interpolator, DropDownPreferenceX.DropDownChangeListener,
    OnCompleteListener<Any>,
    com.facebook.internal.d.a, ListenerSet.Event<Any>, Bundleable.Creator<Bundleable>, ListenerSet.IterationFinishedEvent<Any>,
    Consumer<Any>, ExtractorsFactory {

    /**
     * Each method tests its own type values, so a constant's name does not show which branch it
     * takes; trace the number through the method instead. For example, type 7 reaches
     * drmKeysRestored in accept and Transition.h in getInterpolation.
     */
    companion object {
        @JvmField val LINEAR_INTERPOLATOR = SwitchingCallback(0)
        @JvmField val DECELERATE_INTERPOLATOR = SwitchingCallback(1)
        @JvmField val AAM_ENABLE_TASK = SwitchingCallback(2)
        @JvmField val EVENT_DEACTIVATION_TASK = SwitchingCallback(3)
        @JvmField val CODELESS_ENABLE_TASK = SwitchingCallback(4)
        @JvmField val APP_EVENTS_TASK = SwitchingCallback(5)
        @JvmField val ERROR_REPORT_TASK = SwitchingCallback(6)
        @JvmField val DRM_KEYS_LOADED_DISPATCH = SwitchingCallback(7)
        @JvmField val DRM_KEYS_RESTORED_DISPATCH = SwitchingCallback(8)
        @JvmField val SEEK_PROCESSED_DISPATCH = SwitchingCallback(9)
        @JvmField val FIRST_FRAME_DISPATCH = SwitchingCallback(10)
        @JvmField val ANALYTICS_DISPATCH = SwitchingCallback(11)
        @JvmField val HEART_RATING_BUNDLE = SwitchingCallback(12)
        @JvmField val LIVE_CONFIG_BUNDLE = SwitchingCallback(13)
        @JvmField val PLAYBACK_PARAMS_BUNDLE = SwitchingCallback(14)
        @JvmField val RATING_BUNDLE = SwitchingCallback(15)
        @JvmField val THUMB_RATING_BUNDLE = SwitchingCallback(16)
        @JvmField val WINDOW_BUNDLE = SwitchingCallback(17)
        @JvmField val FLAC_EXTRACTOR_FACTORY = SwitchingCallback(18)
        @JvmField val MP3_EXTRACTOR_FACTORY = SwitchingCallback(19)
        @JvmField val FRAGMENTED_MP4_EXTRACTOR_FACTORY = SwitchingCallback(20)
        @JvmField val MEDIA_EXTRACTOR_FACTORY = SwitchingCallback(21)
        @JvmField val DEFAULT_EXTRACTOR_FACTORY = SwitchingCallback(22)
        @JvmField val NIGHT_MODE_PREFERENCE = SwitchingCallback(23)
        @JvmField val CITY_PREFERENCE = SwitchingCallback(24)
        @JvmField val SETTINGS_PREFERENCE = SwitchingCallback(25)
        @JvmField val DRM_EVENT_DISPATCH = SwitchingCallback(26)
        @JvmField val NOTIFICATION_DISPATCH = SwitchingCallback(27)
        @JvmField val UPDATE_DISPATCH = SwitchingCallback(28)
        @JvmField val DEFAULT_DISPATCH = SwitchingCallback(29)
    }

    fun getNone(): Any? = null

    override fun getInterpolation(p0: Float): Float {
        // Type 0 uses Transition.a; every other type, including 1, uses Transition.h.
        return when (type) {
            0 -> Transition.a(p0)
            else -> Transition.h(p0)
        }
    }

    override fun accept(t: Any) {
        // Type 24 fires drmKeysLoaded on the dispatcher; every other type fires drmKeysRestored.
        if (type == 24) {
            (t as DrmSessionEventListener.EventDispatcher).drmKeysLoaded()
        } else {
            (t as DrmSessionEventListener.EventDispatcher).drmKeysRestored()
        }
    }

    override fun onPreferenceChanged(key: String) {
        // Only type 2 takes the first branch and any other type reapplies the theme; the key
        // argument is never read.
        when (type) {
            2 -> {
                // Records in the default shared preferences that the provider setting changed.
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                PreferenceManager.getDefaultSharedPreferences(WeatherApp.Companion.getContext())
                    .edit()
                    .putBoolean("observer_provider_changed", true)
                    .apply()
            }

            else -> {
                // A missing setting falls back to following the system. A stored value matching
                // none of the four strings leaves the current night mode unchanged.
                val settingsPref = AppPrefs.getString("key_app_theme", "MODE_NIGHT_FOLLOW_SYSTEM")
                when (settingsPref) {
                    "MODE_NIGHT_FOLLOW_SYSTEM" -> AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    )

                    "MODE_NIGHT_AUTO_BATTERY" -> AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
                    )

                    "MODE_NIGHT_NO" -> AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO
                    )

                    "MODE_NIGHT_YES" -> AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_YES
                    )
                }
            }
        }
    }

    // Feature check result: each type switches its own feature on or off.
    override fun c(z: Boolean) {
        // Type 10 ignores the result. Types 11 and 12 act only when z is true. Type 13 writes z
        // into its flag either way. Every other type takes the error-report path.
        when (type) {
            10 -> {}
            11 -> {
                if (z) {
                    // The work runs only when crashshield.a.b returns false for the owning class.
                    // Any Throwable raised inside is passed to crashshield.a.a with that class
                    // instead of propagating.
                    if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.aam.a::class.java)) {
                        try {
                            try {
                                // Hands ENABLE_AAM to the execute method of the object returned by
                                // com.facebook.j.d(). An Exception here goes to s.B, while other
                                // Throwables reach the outer catch.
                                com.facebook.j.d().execute(SwitchingRunnable.ENABLE_AAM)
                            } catch (ex: Exception) {
                                s.B("com.facebook.appevents.aam.a", ex)
                            }
                        } catch (ex: Throwable) {
                            com.facebook.internal.instrument.crashshield.a.a(ex, com.facebook.appevents.aam.a::class.java)
                        }
                    }
                }
            }

            12 -> if (z) {
                if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.eventdeactivation.a::class.java)) {
                    try {
                        // The flag is set before a() is called, so that call already sees it as
                        // true.
                        com.facebook.appevents.eventdeactivation.a.b = true
                        com.facebook.appevents.eventdeactivation.a.a()
                    } catch (ex: Throwable) {
                        com.facebook.internal.instrument.crashshield.a.a(
                            ex,
                            com.facebook.appevents.eventdeactivation.a::class.java
                        )
                    }
                }
            }

            13 -> {
                if (z) {
                    // Both branches use the same guard and differ only in the value written, so
                    // the outcome equals f.set(z).
                    if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.codeless.b::class.java)) {
                        try {
                            com.facebook.appevents.codeless.b.f.set(true)
                        } catch (ex: Throwable) {
                            com.facebook.internal.instrument.crashshield.a.a(
                                ex,
                                com.facebook.appevents.codeless.b::class.java
                            )
                        }
                    }
                } else {
                    if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.codeless.b::class.java)) {
                        try {
                            com.facebook.appevents.codeless.b.f.set(false)
                        } catch (ex: Throwable) {
                            com.facebook.internal.instrument.crashshield.a.a(
                                ex,
                                com.facebook.appevents.codeless.b::class.java
                            )
                        }
                    }
                }
            }

            else -> {
                // Reports are gathered only when z is true, com.facebook.j.c() returns true and
                // s.w() returns false.
                if (z && com.facebook.j.c() && !s.w()) {
                    val reportDir = e.b()
                    // A null report directory yields an empty array, so the loop adds nothing and
                    // an empty JSON array is still sent below.
                    val files: Array<File> = if (reportDir == null) {
                        emptyArray()
                    } else {
                        reportDir.listFiles(r.d)
                    }
                    val errorReports = ArrayList<com.facebook.internal.instrument.errorreport.a>()
                    val length = files.size
                    var fileIndex = 0
                    while (fileIndex < length) {
                        val file = files[fileIndex]
                        fileIndex++
                        val report = com.facebook.internal.instrument.errorreport.a(file)
                        // Reports whose b or c field is null are dropped before sorting.
                        if (report.b != null && report.c != null) {
                            errorReports.add(report)
                        }
                    }
                    // Sorting runs before the cap, so the kept entries are the first 1000 in
                    // comparator order. With 1500 valid reports, indexes 0 to 999 go into
                    // reportsJson and 500 are left out.
                    errorReports.sortWith(com.facebook.internal.instrument.errorreport.b.d)
                    val reportsJson = JSONArray()
                    var reportIndex = 0
                    while (reportIndex < errorReports.size && reportIndex < 1000) {
                        reportsJson.put(errorReports.get(reportIndex))
                        reportIndex++
                    }

                    // Sends the JSON array under the error_reports key, together with an n built
                    // from the full errorReports list, including entries beyond the cap, and 1.
                    e.e(
                        "error_reports", reportsJson,
                        n(
                            errorReports,
                            1
                        )
                    )
                }
            }
        }
    }

    override fun createExtractors(): Array<Extractor> {
        // Type 26 uses b.b(), 27 FlacExtractor, 28 Mp3Extractor, and every other type
        // FragmentedMp4Extractor.
        return when (type) {
            26 -> com.google.android.exoplayer2.extractor.b.b()
            27 -> FlacExtractor.a()
            28 -> Mp3Extractor.a()
            else -> FragmentedMp4Extractor.a()
        }
    }

    override fun createExtractors(p0: Uri, p1: MutableMap<String, MutableList<String>>): Array<Extractor> {
        // All four branches make the same call and pass this instance, so the URI overload differs
        // between types only through whatever b.a reads from this.
        return when (type) {
            26 -> com.google.android.exoplayer2.extractor.b.a(this, p0, p1)
            27 -> com.google.android.exoplayer2.extractor.b.a(this, p0, p1)
            28 -> com.google.android.exoplayer2.extractor.b.a(this, p0, p1)
            else -> com.google.android.exoplayer2.extractor.b.a(this, p0, p1)
        }
    }

    override fun fromBundle(bundle: Bundle): Bundleable {
        // Types 17 to 21 decode a specific Bundleable. Every other type, including 12 to 16 named
        // in the companion, decodes a Timeline.Window.
        return when (type) {
            17 -> HeartRating.b(bundle)
            18 -> MediaItem.LiveConfiguration.a(bundle)
            19 -> PlaybackParameters.a(bundle)
            20 -> Rating.a(bundle)
            21 -> ThumbRating.b(bundle)
            else -> Timeline.Window.a(bundle)
        }
    }

    override fun invoke(t: Any) {
        // Type 15 sends onSeekProcessed to each listener the event reaches; every other type sends
        // onRenderedFirstFrame.
        if (type == 15) {
            (t as Player.Listener).onSeekProcessed()
        } else {
            (t as Player.Listener).onRenderedFirstFrame()
        }
    }

    override fun onComplete(p0: Task<Any>) {
        // Failed tasks and a successful null location are ignored for every type. A non-null
        // location is wrapped in o and posted through n.b.postValue.
        if (p0.isSuccessful) {
            val result = p0.result as Location?
            if (result != null) {
                com.birjuvachhani.locus.n.b.postValue(o(result))
            }
        }
    }

    override fun invoke(listener: Any, flags: FlagSet?) {
        // Forwards every iteration-finished event, with its flag set, to
        // DefaultAnalyticsCollector.g0 whatever the type.
        DefaultAnalyticsCollector.g0(listener as AnalyticsListener, flags)
    }
}
