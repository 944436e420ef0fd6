/*
 * Provides a second set of variant-switched callbacks in the same style, with c_3 choosing the
 * branch and the companion pre-building variants 0 through 28 as shared instances. Most methods
 * delegate straight to library factories: media extractors, bundle readers, interpolation curves
 * and an ID3 frame predicate. The c method is the heavy path. Depending on the variant, it adds a
 * new l to h.e_3, issues a GET GraphRequest for cloudbridge_settings, or installs a process-wide
 * uncaught-exception handler. In that last case it then gathers requests for stored report files
 * and submits them together. A synchronized block with a null check keeps repeated enables from
 * installing the handler twice.
 */
package androidx.constraintlayout.core.state

import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.edit
import androidx.preference.PreferenceManager

import bz.zaa.weather.WeatherApp
import app.weather.preference.DropDownPreferenceX

import com.facebook.GraphRequest
import com.facebook.appevents.g
import com.facebook.appevents.l
import com.facebook.appevents.m
import com.facebook.internal.h
import com.facebook.internal.instrument.e
import com.facebook.internal.r
import com.facebook.internal.s
import com.facebook.j
import com.facebook.t
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.TracksInfo
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorInput
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.extractor.TrackOutput
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor
import com.google.android.exoplayer2.extractor.ts.Ac4Extractor
import com.google.android.exoplayer2.extractor.ts.TsExtractor
import com.google.android.exoplayer2.metadata.id3.Id3Decoder
import com.google.android.exoplayer2.source.chunk.BundledChunkExtractor
import com.google.android.exoplayer2.source.chunk.ChunkExtractor
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor
import com.google.android.exoplayer2.source.hls.MediaParserHlsMediaChunkExtractor
import com.google.android.exoplayer2.util.Consumer
import com.google.android.exoplayer2.util.TimestampAdjuster

import java.io.File
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements several callback interfaces at once; the variant selects what each call does.
 *
 * @property c_3 variant selector
 */
class b(val c_3: Int) :
    Interpolator,
    DropDownPreferenceX.DropDownChangeListener,
    ActivityResultCallback<Any?>,
    com.facebook.internal.d.a,
    Bundleable.Creator<Bundleable>,
    Consumer<Any?>,
    ExtractorsFactory,
    Id3Decoder.FramePredicate,
    ChunkExtractor.Factory,
    HlsExtractorFactory {

    /**
     * One instance per variant, created in order. For example, r_2 is b(14), which reads
     * ExoPlaybackException in fromBundle, and q is b(13), which takes c's else branch.
     */
    companion object {
        val d_3 = b(0)
        val e_3 = b(1)
        val f = b(2)
        val g_3 = b(3)
        val h_3 = b(4)
        val i = b(5)
        val j_2 = b(6)
        val k = b(7)
        val l_2 = b(8)
        val m_2 = b(9)
        val n = b(10)
        val o = b(11)
        val p = b(12)
        val q = b(13)
        val r_2 = b(14)
        val s_2 = b(15)
        val t_2 = b(16)
        val u = b(17)
        val v = b(18)
        val w = b(19)
        val x = b(20)
        val y = b(21)
        val z = b(22)
        val A = b(23)
        val B = b(24)
        val C = b(25)
        val D = b(26)
        val E = b(27)
        val F = b(28)
    }

    /**
     * Returns null for every variant.
     */
    fun a(): Any? {
        return null
    }

    /**
     * Behaves like a's listener: the key is ignored and only the flag is written.
     */
    override fun onProviderChanged(preferenceKey: String) {
        PreferenceManager.getDefaultSharedPreferences(WeatherApp.instance.getContext()).edit {
            putBoolean("observer_provider_changed", true)
        }
    }

    /**
     * As in a, every branch is skipped when enabled is false.
     */
    override fun c(enabled: Boolean) {
        when (c_3) {
            9 -> {
                if (enabled && !com.facebook.internal.instrument.crashshield.a.b(m::class.java)) {
                    try {
                        // The new l is already in h.e_3 when h.c() runs, because the add comes
                        // first.
                        val listener = l()
                        h.e_3.add(listener)
                        h.c()
                    } catch (error: Throwable) {
                        com.facebook.internal.instrument.crashshield.a.a(error, m::class.java)
                    }
                }
            }

            10 -> {
            }

            11 -> {
                if (enabled) {
                    // The guard and catch use the ml.c class, so any throwable from s.F(g.f_3) is
                    // handed over with ml.c, not with s.
                    if (!com.facebook.internal.instrument.crashshield.a.b(
                            com.facebook.appevents.ml.c::class.java
                        )
                    ) {
                        try {
                            s.F(g.f_3)
                        } catch (error: Throwable) {
                            com.facebook.internal.instrument.crashshield.a.a(
                                error,
                                com.facebook.appevents.ml.c::class.java
                            )
                        }
                    }
                }
            }

            12 -> {
                if (enabled) {
                    val behavior = t.APP_EVENTS
                    try {
                        val callback = com.facebook.appevents.cloudbridge.c.b
                        // The path is j.b() followed by /cloudbridge_settings, so a value v gives
                        // v/cloudbridge_settings. The request uses GET with the library's
                        // callback.
                        val graphRequestObject = GraphRequest(
                            null,
                            "${j.b()}/cloudbridge_settings",
                            null,
                            com.facebook.s.GET,
                            callback,
                            32
                        )
                        // The request is logged under APP_EVENTS before d() is called on it.
                        com.facebook.internal.l.e.c(
                            behavior,
                            "com.facebook.appevents.cloudbridge.d",
                            " \n\nCreating Graph Request: \n=============\n%s\n\n ",
                            graphRequestObject
                        )
                        // Making API call.
                        graphRequestObject.d()
                    } catch (error: JSONException) {
                        // Only JSONException is caught here. Any other throwable from building or
                        // running the request propagates to the caller of c.
                        com.facebook.internal.l.e.c(
                            behavior,
                            "com.facebook.appevents.cloudbridge.d",
                            " \n\nGraph Request Exception: \n=============\n%s\n\n ",
                            error.stackTraceToString()
                        )
                    }
                }
            }

            else -> {
                if (enabled) {
                    val handlerCompanion = com.facebook.internal.instrument.crashreport.b.b_3
                    // Holding the companion's lock makes check-then-install atomic. Of two
                    // concurrent enables, only the first finds d null and installs; the second
                    // logs Already enabled.
                    synchronized(handlerCompanion) {
                        if (j.c()) {
                            handlerCompanion.a()
                        }
                        if (com.facebook.internal.instrument.crashreport.b.d != null) {
                            Log.w(com.facebook.internal.instrument.crashreport.b.c_3, "Already enabled!")
                        } else {
                            // The current default handler is captured and passed into the new one
                            // before the new one replaces it, so the earlier handler stays
                            // reachable.
                            val handler = Thread.getDefaultUncaughtExceptionHandler()
                            val exceptionHandler =
                                com.facebook.internal.instrument.crashreport.b(handler)
                            com.facebook.internal.instrument.crashreport.b.d = exceptionHandler
                            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler)
                        }
                    }
                    // Start the Crash Shield handler
                    if (com.facebook.internal.d.c(com.facebook.internal.d.b.CrashShield)) {
                        com.facebook.internal.instrument.a.a = true
                        // Reports are gathered only when j.c() is true and s.w() is false. The
                        // flag set after this block is set in both cases.
                        if (j.c() && !s.w()) {
                            val reportDir: File? = e.b()
                            // A missing directory, or listFiles returning null on an I/O error,
                            // both become an empty array, so the loop does nothing.
                            val array: Array<File> = if (reportDir == null) {
                                arrayOf()
                            } else {
                                reportDir.listFiles(r.c) ?: arrayOf()
                            }
                            val arrayList = ArrayList<GraphRequest>()
                            val length = array.size
                            var i = 0
                            while (i < length) {
                                val instrumentData =
                                    com.facebook.internal.instrument.b.a.a(
                                        array[i]
                                    )
                                // Only files whose parsed data passes c() yield a request. For
                                // example, if one of three files fails c(), two requests are
                                // queued.
                                if (instrumentData.c()) {
                                    val jSONObject = JSONObject()
                                    try {
                                        // A JSONException drops only this file's request, and the
                                        // loop moves on to the next file.
                                        jSONObject.put(
                                            "crash_shield",
                                            instrumentData.toString()
                                        )
                                        // Each request targets the instruments path under j.b(),
                                        // with the JSON body and com.facebook.b(instrumentData,
                                        // 1).
                                        val request: GraphRequest = GraphRequest.j_2.i(
                                            null, String.format(
                                                "%s/instruments",
                                                j.b()
                                            ), jSONObject, com.facebook.b(instrumentData, 1)
                                        )
                                        arrayList.add(request)
                                    } catch (ignored: JSONException) {
                                    }
                                }
                                i++
                            }
                            // An empty list skips the submit call entirely.
                            if (!arrayList.isEmpty()) {
                                GraphRequest.j_2.d(com.facebook.q(arrayList))
                            }
                        }
                        com.facebook.internal.instrument.crashshield.a.c = true
                    }

                    // Runs on every enable, whether or not CrashShield was on.
                    com.facebook.internal.d.c(com.facebook.internal.d.b.ThreadCheck)
                }
            }
        }
    }

    override fun createExtractor(
        uri: Uri,
        format: Format,
        closedCaptionFormats: List<Format>,
        timestampAdjuster: TimestampAdjuster,
        responseHeaders: MutableMap<String, MutableList<String>>,
        extractorInput: ExtractorInput,
        playerId: PlayerId
    ): HlsMediaChunkExtractor {
        // The same for every variant: all arguments are passed straight to
        // MediaParserHlsMediaChunkExtractor.a.
        return MediaParserHlsMediaChunkExtractor.a(
            uri, format, closedCaptionFormats, timestampAdjuster, responseHeaders, extractorInput, playerId
        );
    }

    override fun createExtractors(): Array<Extractor> {
        // 23 gives Matroska and 24 gives AC-4. Every other value gives TS.
        return when (c_3) {
            23 -> MatroskaExtractor.a()
            24 -> Ac4Extractor.a()
            else -> TsExtractor.a()
        }
    }

    override fun createExtractors(uri: Uri, map: Map<String?, List<String?>>): Array<Extractor> {
        return com.google.android.exoplayer2.extractor.b.a(this, uri, map)
    }

    override fun createProgressiveMediaExtractor(
        formatType: Int,
        format: Format,
        omitSampleFormats: Boolean,
        ignoredFormats: MutableList<Format>,
        embeddedTrackOutput: TrackOutput,
        playerId: PlayerId
    ): ChunkExtractor {
        // The same factory for every variant, with all arguments passed through.
        return BundledChunkExtractor.a(formatType, format, omitSampleFormats, ignoredFormats, embeddedTrackOutput, playerId)
    }

    override fun evaluate(majorVersion: Int, id0: Int, id1: Int, id2: Int, id3: Int): Boolean {
        // Every variant uses Id3Decoder's predicate, where a's variants use the MP3 one.
        return Id3Decoder.a(majorVersion, id0, id1, id2, id3);
    }

    /**
     * Variants 14 to 20 each name a type, and any other value reads AudioAttributes. Variant 17 is
     * the only one built through a constructor rather than a static reader.
     */
    override fun fromBundle(bundle: Bundle): Bundleable {
        return when (c_3) {
            14 -> ExoPlaybackException.a(bundle)
            15 -> Format.a(bundle)
            16 -> MediaItem.ClippingConfiguration.a(bundle)
            17 -> PlaybackException(bundle)
            18 -> Player.PositionInfo.a(bundle)
            19 -> Timeline.Period.a(bundle)
            20 -> TracksInfo.TrackGroupInfo.a(bundle)
            else -> AudioAttributes.a(bundle)
        }

    }

    override fun onActivityResult(result: Any?) {
        val activityResult = result as ActivityResult
        activityResult.resultCode
    }

    /**
     * 0 uses Transition.d, and every other value uses Transition.g.
     */
    override fun getInterpolation(value: Float): Float {
        return when (c_3) {
            0 -> Transition.d(value)
            // 1
            else -> Transition.g(value)
        }
    }

    /**
     * The same for every variant. A non-dispatcher argument throws ClassCastException before
     * drmKeysRemoved is reached.
     */
    override fun accept(dispatcher: Any?) {
        (dispatcher as DrmSessionEventListener.EventDispatcher).drmKeysRemoved()
    }

}
