/*
 * Bundles many small callback implementations into one class whose integer c_3 picks which branch
 * each call runs. Each interface method switches on c_3 with a when and hands the call to a
 * library routine. Methods with no when ignore c_3. The companion object pre-builds one shared
 * instance for each variant from 0 through 29, so callers reuse those instances instead of
 * constructing new ones. A variant matters only to the methods whose when lists it. Any other
 * value falls into that method's else branch.
 */
package androidx.constraintlayout.core.state

import android.net.Uri
import android.os.Bundle

import androidx.arch.core.util.Function
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteStatement

import bz.zaa.weather.WeatherApp
import app.weather.preference.DropDownPreferenceX

import com.birjuvachhani.locus.n
import com.facebook.appevents.iap.h
import com.facebook.j
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.k
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.extractor.amr.AmrExtractor
import com.google.android.exoplayer2.extractor.flv.FlvExtractor
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor
import com.google.android.exoplayer2.extractor.ts.PsExtractor
import com.google.android.exoplayer2.metadata.id3.Id3Decoder
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.video.ColorInfo
import com.google.android.gms.tasks.OnFailureListener

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Implements several callback interfaces at once; the variant selects what each call does.
 *
 * @property c_3 variant selector
 */
class a(val c_3: Int) :
    Interpolator,
    Function<Any?, Any?>,
    DropDownPreferenceX.DropDownChangeListener,
    OnFailureListener,
    com.facebook.internal.d.a,
    DrmSessionManager.DrmSessionReference,
    ExtractorsFactory,
    Id3Decoder.FramePredicate,
    Bundleable.Creator<Bundleable>,
    HlsPlaylistTracker.Factory,
    CacheKeyFactory {

    /**
     * One instance per variant number, created in order when the companion is first used. For
     * example, e is a(1), which picks Transition.b in getInterpolation, and t is a(16), which
     * takes the else branch of c.
     */
    companion object {
        val d_3 = a(0)
        val e = a(1)
        val f = a(2)
        val g = a(3)
        val h_3 = a(4)
        val i = a(5)
        val j_2 = a(6)
        val k_2 = a(7)
        val l = a(8)
        val m_2 = a(9)
        val n_2 = a(10)
        val o = a(11)
        val p = a(12)
        val q = a(13)
        val r = a(14)
        val s = a(15)
        val t = a(16)
        val u = a(17)
        val v = a(18)
        val w = a(19)
        val x = a(20)
        val y = a(21)
        val z = a(22)
        val A = a(23)
        val B = a(24)
        val C = a(25)
        val D = a(26)
        val E = a(27)
        val F = a(28)
        val G = a(29)
    }

    /**
     * Variant 9 yields null. Every other variant builds a new single-thread scheduled executor on
     * each call, so two calls never return the same executor.
     */
    fun a(): Any? {
        return when (c_3) {
            9 -> null

            else -> Executors.newSingleThreadScheduledExecutor()
        }
    }

    /**
     * Maps a database or compiled statement to one scalar: 3 reads the schema version, 4 whether a
     * transaction is open, 5 runs the statement for a string, and every other variant runs it for
     * a long. A mismatched input, such as variant 3 given a statement, fails the cast with
     * ClassCastException.
     */
    override fun apply(input: Any?): Any? {
        return when (c_3) {
            3 -> (input as SupportSQLiteDatabase).version
            4 -> (input as SupportSQLiteDatabase).inTransaction()
            5 -> (input as SupportSQLiteStatement).simpleQueryForString()
            else -> (input as SupportSQLiteStatement).simpleQueryForLong()
        }
    }

    /**
     * Ignores which key changed and only sets a flag in the default shared preferences. The edit
     * extension applies by default, so the write may still be pending when this returns.
     */
    override fun onProviderChanged(preferenceKey: String) {
        PreferenceManager.getDefaultSharedPreferences(WeatherApp.instance.getContext()).edit {
            putBoolean("observer_provider_changed", true)
        }
    }

    /**
     * Same for every variant: cache-key derivation is delegated for the given data spec.
     */
    override fun buildCacheKey(dataSpec: DataSpec): String? {
        return com.google.android.exoplayer2.upstream.cache.a.a(dataSpec)
    }

    /**
     * Every branch acts only when enabled is true, so a false value does nothing in any variant.
     */
    override fun c(enabled: Boolean) {
        when (c_3) {
            11 -> {
                // Both conditions must hold before any of the three registrations runs. b.q is
                // b(13), and 13 has no case in b's c, so a call into it through c takes that
                // class's else branch.
                if (enabled && j.c()) {
                    // Start the Crash Report handler
                    com.facebook.internal.d.a(
                        com.facebook.internal.d.b.CrashReport,
                        b.q
                    )
                    // t is a(16), and 16 has no case in this when, so a call into t through c runs
                    // the else branch below.
                    com.facebook.internal.d.a(
                        com.facebook.internal.d.b.ErrorReport,
                        c.r_2
                    )
                    // Start the ANR Report handler
                    com.facebook.internal.d.a(
                        com.facebook.internal.d.b.AnrReport,
                        t
                    )
                }
            }

            12 -> {
            }

            14 -> {
                if (enabled) {
                    val dataFilter = com.facebook.appevents.restrictivedatafilter.a.a_5
                    // The body runs only when crashshield.a.b returns false for the class. Any
                    // throwable from it goes to crashshield.a.a instead of propagating. Variant 15
                    // and the else branch use the same guard.
                    if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.restrictivedatafilter.a::class.java)) {
                        try {
                            // The flag is assigned before dataFilter.b() runs, so it stays true
                            // even if that call throws.
                            com.facebook.appevents.restrictivedatafilter.a.b = true
                            dataFilter.b()
                        } catch (error: Throwable) {
                            com.facebook.internal.instrument.crashshield.a.a(error, com.facebook.appevents.restrictivedatafilter.a::class.java)
                        }
                    }
                }
            }

            15 -> {
                if (enabled) {
                    if (!com.facebook.internal.instrument.crashshield.a.b(h::class.java)) {
                        try {
                            // The flag is set before h.a() is called and stays true if h.a()
                            // throws.
                            h.b_3.set(true)
                            h.a()
                        } catch (error: Throwable) {
                            com.facebook.internal.instrument.crashshield.a.a(error, h::class.java)
                        }
                    }
                }
            }

            else -> {
                if (enabled) {
                    val anrReportClass = com.facebook.internal.instrument.anrreport.c::class.java
                    // Locking on the class object orders concurrent enables. getAndSet(true) then
                    // lets only the first caller get past, because every later caller reads true
                    // and returns.
                    synchronized(anrReportClass) {
                        if (com.facebook.internal.instrument.crashshield.a.b(anrReportClass)) {
                            return@synchronized
                        }
                        try {
                            if (com.facebook.internal.instrument.anrreport.c.b_3.getAndSet(true)) {
                                return@synchronized
                            }
                            // j.c() gates only the call to anrreport.c.a(); the scheduling below
                            // runs either way.
                            if (j.c()) {
                                com.facebook.internal.instrument.anrreport.c.a()
                            }
                            val anrTrackerClass = com.facebook.internal.instrument.anrreport.a::class.java
                            // The tracker class has its own guard and catch, so a scheduling error
                            // is handed over with the tracker class rather than the report class.
                            if (com.facebook.internal.instrument.crashshield.a.b(anrTrackerClass)) {
                                return@synchronized
                            }
                            try {
                                // Runs e_3 with no initial delay and a 500 ms period, for example
                                // at 0, 500 and 1000 ms.
                                com.facebook.internal.instrument.anrreport.a.c.scheduleAtFixedRate(
                                    com.facebook.internal.instrument.anrreport.a.e_3,
                                    0L,
                                    500.toLong(),
                                    TimeUnit.MILLISECONDS
                                )
                            } catch (error: Throwable) {
                                com.facebook.internal.instrument.crashshield.a.a(error, anrTrackerClass)
                            }
                        } catch (error: Throwable) {
                            com.facebook.internal.instrument.crashshield.a.a(error, anrReportClass)
                        }
                    }
                }
            }
        }
    }

    /**
     * Variants 18, 19, 21 and 22 each pick their own extractor array. Every other value, 20
     * included, gets the PS extractors.
     */
    override fun createExtractors(): Array<Extractor> {
        return when (c_3) {
            18 -> AmrExtractor.a()
            19 -> FlvExtractor.a()
            21 -> Mp4Extractor.b()
            22 -> Ac3Extractor.a()
            else -> PsExtractor.a()
        }
    }

    /**
     * Passes this instance on with the URI and headers, so the variant decides which no-argument
     * overload it represents.
     */
    override fun createExtractors(uri: Uri, map: Map<String?, List<String?>>): Array<Extractor> {
        return com.google.android.exoplayer2.extractor.b.a(this, uri, map)
    }

    override fun createTracker(
        extractorFactory: HlsDataSourceFactory,
        loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
        playlistParserFactory: HlsPlaylistParserFactory
    ): HlsPlaylistTracker {
        // Builds a new tracker on every call, whatever the variant.
        return DefaultHlsPlaylistTracker(
            extractorFactory, loadErrorHandlingPolicy, playlistParserFactory
        );
    }

    override fun evaluate(majorVersion: Int, id0: Int, id1: Int, id2: Int, id3: Int): Boolean {
        // The same predicate for every variant.
        return Mp3Extractor.b(majorVersion, id0, id1, id2, id3)
    }

    /**
     * 24 reads a track group, 25 an ad group and 27 a cue. Every other value reads color info, so
     * a bundle given to the wrong variant reaches another type's reader.
     */
    override fun fromBundle(bundle: Bundle): Bundleable {
        return when (c_3) {
            24 -> TrackGroup.a(bundle)
            25 -> AdPlaybackState.AdGroup.a(bundle)
            27 -> Cue.a(bundle)
            else -> ColorInfo.a(bundle)
        }
    }

    /**
     * Variants 0 and 1 pick their own curve. 2, and any value above it, uses Transition.e.
     */
    override fun getInterpolation(value: Float): Float {
        return when (c_3) {
            0 -> Transition.c(value)

            1 -> Transition.b(value)

            // 2
            else -> Transition.e(value)
        }
    }

    /**
     * For every variant, posts an o built from null, the error and 1 to n.b.
     */
    override fun onFailure(error: Exception) {
        n.b.postValue(com.birjuvachhani.locus.o(
            null,
            error,
            1
        ));
    }

    /**
     * Delegates to k.a() whatever the variant.
     */
    override fun release() {
        k.a()
    }

}
