/*
 * Forwards callbacks from many unrelated listener interfaces to one stored object. Each override
 * casts delegate to the type its interface's caller expects and passes the arguments on, so the
 * creator must pair the delegate with the interface it registers this object under, or the cast
 * throws ClassCastException. Where two call sites share one interface method, kind picks the
 * branch, as in the s2 result handler and the no-argument b(). Most overrides are one-line
 * hand-offs. The File overload instead reads a little-endian weights file into tensors, renames
 * them through a key mapping, builds a model and then handles each task's rule file.
 */
package androidx.core.view.inputmethod

import android.os.Bundle
import android.view.Display
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import app.weather.ui.activity.CityManagerActivity
import app.weather.ui.activity.SplashActivity
import app.weather.ui.activity.SplashStartCoroutine
import app.weather.ui.fragment.FeedbackDialogClickListener
import bz.zaa.weather.lib.extension.showToast
import bz.zaa.weather.lib.feedback.FeedbackAdapter
import bz.zaa.weather.lib.feedback.FeedbackManager
import bz.zaa.weather.lib.permission.PermissionCallback
import com.appodeal.ads.modules.common.internal.log.logInternal
import com.appodeal.ads.modules.common.internal.service.ConnectorCallback
import com.appodeal.ads.modules.common.internal.service.ServiceData
import com.appodeal.ads.services.firebase.FirebaseService
import com.facebook.appevents.internal.g
import com.facebook.appevents.ml.b
import com.facebook.appevents.ml.c
import com.facebook.appevents.ml.f
import com.facebook.internal.d
import com.facebook.internal.instrument.e
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.extractor.BinarySearchSeeker
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.my.target.ads.BaseInterstitialAd
import com.my.target.common.MyTargetActivity
import com.my.target.nativeads.NativeAd
import com.my.target.nativeads.NativeAppwallAd
import com.my.target.nativeads.NativeBannerAd
import com.my.target.o
import com.my.target.p0
import com.my.target.p8
import com.my.target.s
import com.my.target.s2
import com.my.target.v2
import com.my.target.v6
import com.my.target.w
import com.my.target.x2
import com.my.target.y2
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import kotlin.collections.x
import kotlinx.coroutines.launch
import pro.caltalio.miweather8.R
import org.json.JSONArray
import org.json.JSONObject

/** Shared callback; [kind] selects the body for interfaces used by several call sites. */
class a(@JvmField val delegate: Any, @JvmField val kind: Int)
    : InputConnectionCompat.OnCommitContentListener,
    VideoFrameReleaseHelper.DisplayHelper.Listener, TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    o.c, v6.d, s.b, w.c, p8.a, okhttp3.s.b,
    ListenerSet.Event<Any>, BinarySearchSeeker.SeekTimestampConverter,
    d.a, Preference.OnPreferenceClickListener,
    g.a, PermissionCallback, OnSuccessListener<Any>, OnFailureListener {
    override fun onDefaultDisplayChanged(display: Display?) {
        // The display may be null and is passed on unchanged, with the owning
        // VideoFrameReleaseHelper as the helper's first argument.
        VideoFrameReleaseHelper.a(delegate as VideoFrameReleaseHelper, display)
    }

    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection {
        // The call goes through a static helper rather than a member call, so the delegate must be
        // a RandomTrackSelection.Factory.
        return RandomTrackSelection.Factory.a(delegate as RandomTrackSelection.Factory, definition)
    }

    /**
     * Here the delegate is a report path string, and a false flag does nothing. Any Exception
     * thrown while reading or passing on the report is swallowed, so it never reaches the caller.
     */
    override fun c(enabled: Boolean) {
        val reportPath = delegate as String
        if (enabled) {
            try {
                val report = com.facebook.internal.instrument.errorreport.a(reportPath)
                // Only reports whose b and c fields are both set are passed on, keyed by field a
                // with the report's string form.
                if (report.b != null && report.c != null) {
                    e.f(report.a, report.toString())
                }
            } catch (ignored: Exception) {
            }
        }
    }

    override fun a(value: Boolean) {
        p0.b(delegate as p0, value)
    }

    /**
     * The delegate must be the MyTargetActivity that registered this object; it is finished with
     * no further checks.
     */
    override fun a() {
        (delegate as MyTargetActivity).finish()
    }

    override fun invoke(listener: Any) {
        // Pairs the captured event time with each listener the ListenerSet dispatches to, so one
        // object serves every listener in the set.
        DefaultAnalyticsCollector.t(delegate as AnalyticsListener.EventTime, listener as AnalyticsListener)
    }

    override fun onCommitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        // The delegate is the View that owns the input connection, and the helper's result is
        // returned unchanged as the commit outcome.
        return InputConnectionCompat.a(this.delegate as View, inputContentInfo, flags, opts)
    }

    override fun a(result: s2?, message: String?) {
        // kind 12, 14 and 15 select the interstitial, native and appwall handlers, and any other
        // value such as 13 falls through to the banner branch. The result is cast to the subtype
        // each handler takes (v2, x2 or y2), so a result of another subtype throws. A null result
        // is passed on as null.
        when (kind) {
            12 -> (this.delegate as BaseInterstitialAd).handleResult(result as v2?, message)
            14 -> NativeAd.a(this.delegate as NativeAd, result as x2?, message)
            15 -> NativeAppwallAd.a(
                this.delegate as NativeAppwallAd,
                result as y2?, message
            )
            else -> NativeBannerAd.a(
                this.delegate as NativeBannerAd,
                result as x2?, message
            )
        }
    }

    override fun timeUsToTargetTime(timeUs: Long): Long {
        // Maps a seek time in microseconds to the sample number that serves as the binary search
        // target.
        return (this.delegate as FlacStreamMetadata).getSampleNumber(timeUs)
    }

    /**
     * The delegate is the FirebaseService and the result is the app instance id. A null or blank
     * id is logged but still used: null becomes an empty string, while a blank id is kept as
     * given.
     */
    override fun onSuccess(result: Any?) {
        val service = this.delegate as FirebaseService
        var appInstanceId = result as String?
        if (appInstanceId == null || appInstanceId.isBlank()) {
            logInternal("FirebaseService", "firebaseAppInstanceId is null or empty")
        }
        if (appInstanceId == null) {
            appInstanceId = ""
        }
        val current = service.f_3
        // If service data already exists, copy replaces only its id. Otherwise a new Firebase
        // record is built with x.c as the second argument.
        var firebase = current?.copy(appInstanceId)
        if (firebase == null) {
            firebase = ServiceData.Firebase(appInstanceId, x.c)
        }
        service.f_3 = firebase
        // The callback must already be set; otherwise requireNotNull throws IllegalStateException
        // with this message, after f_3 has already been replaced.
        val callback: ConnectorCallback = requireNotNull(service.b) { "callback can not be null!" }
        callback.onServiceDataUpdated(firebase)
    }

    override fun b() {
        // kind 1 means the delegate is a CityManagerActivity and shows the no-permission toast.
        // Any other kind means a SplashActivity whose start coroutine runs in its lifecycleScope,
        // so it is cancelled when that lifecycle is destroyed.
        when (kind) {
            1 -> {
                val activity = this.delegate as CityManagerActivity
                val string = activity.resources.getString(R.string.city_manager_locating_no_permission)
                activity.showToast(string)
            }
            else -> {
                val activity = this.delegate as SplashActivity
                activity.lifecycleScope.launch(block = SplashStartCoroutine(activity, null))
            }
        }
    }

    override fun a(file: File) {
        // The delegate is a list of tasks, and each one is handled only if a model can be built
        // from the file. Any failure in parsing, renaming or construction skips every task.
        val slaves = this.delegate as List<c.b>

        // Weights file: 4-byte little-endian header length, a JSON header of tensor shapes,
        // then the float data of each tensor in sorted key order.
        var weights: HashMap<String, com.facebook.appevents.ml.a>? = null
        // If crashshield.a.b returns true for class f, parsing is skipped and weights stays null.
        if (!com.facebook.internal.instrument.crashshield.a.b(f::class.java)) {
            try {
                val stream = FileInputStream(file)
                // available() is taken as the file length: the buffer is sized from it and
                // readFully fills it.
                val available = stream.available()
                val dataStream = DataInputStream(stream)
                val bytes = ByteArray(available)
                dataStream.readFully(bytes)
                dataStream.close()
                if (available >= 4) {
                    val header = ByteBuffer.wrap(bytes, 0, 4)
                    header.order(ByteOrder.LITTLE_ENDIAN)
                    val jsonLength = header.int
                    // Example: a header value of 100 puts the JSON in bytes 4 to 103, and the
                    // tensor data starts at offset 104. The file must then hold at least 104
                    // bytes.
                    var offset = jsonLength + 4
                    if (available >= offset) {
                        val json = JSONObject(String(bytes, 4, jsonLength, Charsets.UTF_8))
                        val names: JSONArray = json.names()
                        val length = names.length()
                        val keys = arrayOfNulls<String>(length)
                        for (i in 0 until length) {
                            keys[i] = names.getString(i)
                        }
                        if (length > 1) {
                            // Sorting makes the read order follow the sorted layout of the data
                            // section, whatever order names() returns.
                            Arrays.sort(keys)
                        }
                        val parsed = HashMap<String, com.facebook.appevents.ml.a>()
                        var complete = true
                        for (key in keys) {
                            if (key == null) {
                                continue
                            }
                            val shapeArray = json.getJSONArray(key)
                            val dimensions = shapeArray.length()
                            val shape = IntArray(dimensions)
                            var size = 1
                            for (i in 0 until dimensions) {
                                shape[i] = shapeArray.getInt(i)
                                // The element count is the product of the dimensions. For example,
                                // shape [3, 4] gives 12 floats, or 48 bytes.
                                size *= shape[i]
                            }
                            val byteCount = size * 4
                            val end = offset + byteCount
                            // A tensor that runs past the end of the file stops the loop and
                            // discards every tensor read so far.
                            if (end > available) {
                                complete = false
                                break
                            }
                            val buffer = ByteBuffer.wrap(bytes, offset, byteCount)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            val tensor = com.facebook.appevents.ml.a(shape)
                            // The little-endian float view copies size values into the tensor's c
                            // array, starting at index 0.
                            buffer.asFloatBuffer().get(tensor.c, 0, size)
                            parsed[key] = tensor
                            offset = end
                        }
                        if (complete) {
                            weights = parsed
                        }
                    }
                }
            } catch (ignored: Exception) {
            } catch (t: Throwable) {
                // Throwables that are not Exceptions go to the crash shield for class f. Ordinary
                // Exceptions are ignored, so weights stays null.
                com.facebook.internal.instrument.crashshield.a.a(t, f::class.java)
            }
        }

        // Rename the weights by the model's key mapping; an unmapped key drops the whole set.
        var renamed: HashMap<String, com.facebook.appevents.ml.a>? = null
        if (weights != null) {
            val result = HashMap<String, com.facebook.appevents.ml.a>()
            var mapping: Map<String, String>? = null
            if (!com.facebook.internal.instrument.crashshield.a.b(b::class.java)) {
                try {
                    mapping = b.n
                } catch (t: Throwable) {
                    com.facebook.internal.instrument.crashshield.a.a(t, b::class.java)
                    mapping = null
                }
            }
            var allMapped = true
            for ((name, tensor) in weights) {
                var key = name
                // Keys found in the mapping are replaced by their mapped name, and other keys are
                // kept as they are. A key mapped to null aborts the renaming, so renamed stays
                // null. Example: with "x" mapped to "y", a tensor under "x" is stored as "y",
                // while one under "z" stays "z".
                if (mapping!!.containsKey(name)) {
                    val mapped = mapping[name]
                    if (mapped == null) {
                        allMapped = false
                        break
                    }
                    key = mapped
                }
                result[key] = tensor
            }
            if (allMapped) {
                renamed = result
            }
        }

        var model: b? = null
        if (renamed != null) {
            try {
                // An Exception during construction leaves model null, so no task's rule file is
                // handled.
                model = b(renamed, null)
            } catch (ignored: Exception) {
            }
        }
        if (model != null) {
            for (task in slaves) {
                // The rule file name is a_5, an underscore, d and the suffix "_rule", so a_5 "abc"
                // with d 3 gives "abc_3_rule".
                val fileName = android.support.v4.media.AppHelpers.appendIntAndString(StringBuilder().append(task.a_5).append('_'), task.d, "_rule")
                val ruleUri = task.c_3
                val ruleHandler = com.facebook.appevents.ml.d(task, model, 0)
                val ruleFile = File(f.a(), fileName)
                // With a URI and no rule file on disk yet, g is run with the URI, the target file
                // and the handler, and the loop moves on. Otherwise the handler is called directly
                // with the file path.
                if (ruleUri != null && !ruleFile.exists()) {
                    g(ruleUri, ruleFile, ruleHandler).execute()
                    continue
                }
                ruleHandler.a(ruleFile)
            }
        }
    }

    override fun onFailure(exception: Exception) {
        // The exception itself is not inspected. The delegate's a() supplies the client whose
        // lastLocation is requested, with completion listener h and failure listener l attached.
        val locus = this.delegate as com.birjuvachhani.locus.d
        locus.a().lastLocation.addOnCompleteListener(androidx.constraintlayout.core.state.c.h)
            .addOnFailureListener(androidx.constraintlayout.core.state.a.l)
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val pref = this.delegate as Preference
        val manager = FeedbackManager()
        // The same options object is passed to both the adapter and the click listener, and the
        // dialog uses the delegate preference's context.
        val options = FeedbackManager.Options()
        val builder = AlertDialog.Builder(pref.context, R.style.BaseDialogTheme)
        builder.setTitle(R.string.prefs_feedback)
        builder.setAdapter(
            FeedbackAdapter(pref.context, options),
            FeedbackDialogClickListener(options, pref, manager)
        )
        builder.create().show()
        // Returning true marks the click as handled by this listener.
        return true
    }
}
