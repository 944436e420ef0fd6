/*
 * Runs one deferred action picked by the integer kind, casting the three constructor objects to
 * whatever types that action needs. Kind 0 saves a drop-down choice to shared preferences and
 * notifies its listener, and kind 1 does nothing. Kinds 2, 4, 5 and 6, and any other value, pass
 * the objects on to a single call. Kind 3 replaces the cached Facebook SDK app settings and
 * gatekeepers, may start app event logging, and then records a load status. The only state the
 * runnable holds is its four constructor values; everything else it touches is shared state in the
 * SDK classes and shared preferences.
 */
package app.weather.preference

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import bz.zaa.weather.billing.DispatchRunnable
import com.appodeal.ads.g2
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.t1
import com.facebook.appevents.k
import com.facebook.appevents.u
import com.facebook.internal.h
import com.facebook.internal.s
import com.my.target.c9
import com.my.target.n3
import com.yandex.mobile.ads.base.model.BiddingSettings
import com.yandex.mobile.ads.base.o
import com.yandex.mobile.ads.impl.hf0
import com.yandex.mobile.ads.impl.ug1
import com.yandex.mobile.ads.instream.player.ad.error.InstreamAdPlayerError
import com.yandex.mobile.ads.video.playback.model.VideoAd
import org.json.JSONException
import org.json.JSONObject

/**
 * Runnable that performs one of several deferred actions, chosen by [kind],
 * on the objects it was created with.
 */
class ActionRunnable(
    val target: Any?,
    val first: Any?,
    val second: Any?,
    val kind: Int
) : Runnable {

    /**
     * The suppression covers the casts to List<Nothing> and Set<Nothing>, whose element types
     * cannot be checked at runtime; every other cast throws ClassCastException if the object has
     * the wrong type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind outside 0 to 6, for example 7 or -1, falls through to the else branch.
        when (kind) {
            0 -> {
                // Persist the selected value, update the shown entry and notify the listener
                val self = target as DropDownChangeListener
                val value = first as String
                val entry = second as String
                val preference = self.preference
                // TextUtils.isEmpty is true for null as well as for empty text, so nothing is
                // saved unless both the file name and the key are set; the entry update and
                // listener call below still run either way.
                if (!TextUtils.isEmpty(preference.preferencesName) && !TextUtils.isEmpty(preference.preferenceKey)) {
                    val editor = preference.context
                        .getSharedPreferences(preference.preferencesName, Context.MODE_PRIVATE)
                        .edit()
                    editor.putString(preference.preferenceKey, value)
                    // apply updates the in-memory preferences at once but writes to disk
                    // asynchronously, so the listener can run before the value reaches storage.
                    editor.apply()
                }
                DropDownPreferenceX.updateEntry(self.preference, entry)
                // The listener gets the stored value, not the displayed entry, and is skipped when
                // it is null.
                self.preference.valueChangeListener?.onValueChanged(value)
            }

            1 -> {
                // Nothing to do
            }

            2 -> {
                val self = target as t1.c
                // first is not read in this branch, and the receiver must be both a t1.c and a
                // g2.a or a cast fails.
                val error = second as LoadingError
                (self as g2.a).a(error)
            }

            3 -> {
                val context = target as Context
                val appSettingsKey = first as String
                val applicationId = second as String

                val sharedPrefs = context.getSharedPreferences(
                    "com.facebook.internal.preferences.APP_SETTINGS",
                    Context.MODE_PRIVATE
                )

                var settings: com.facebook.internal.g? = null

                // settings stays null unless a stored string passes the s.y check and also parses
                // as JSON.
                val settingsJSONString = sharedPrefs.getString(appSettingsKey, null)
                if (!s.y(settingsJSONString)) {
                    val checkedJSONString = checkNotNull(settingsJSONString)
                    var settingsJSON: JSONObject?

                    try {
                        settingsJSON = JSONObject(checkedJSONString)
                    } catch (je: JSONException) {
                        // Malformed cached JSON is reported through s.B and treated as having no
                        // cached settings, so the refresh below still runs.
                        s.B("FacebookSDK", je)
                        settingsJSON = null
                    }

                    if (settingsJSON != null) {
                        settings = h.a_5.d(applicationId, settingsJSON)
                    }
                }

                // The new result from h.a_5.a goes through h.a_5.d and then overwrites the cached
                // string, so the older settings object is used only for its error message.
                val resultJSON = h.a_5.a()
                h.a_5.d(applicationId, resultJSON)

                // Cache the fetched settings
                sharedPrefs
                    .edit()
                    .putString(appSettingsKey, resultJSON.toString())
                    .apply()

                // Log the settings' error message once
                if (settings != null) {
                    val errorMessage = settings.i
                    // h.f is set before logging, so this warning appears at most once while that
                    // flag stays true, even across separate runs; a null or empty message is never
                    // logged.
                    if (!h.f && errorMessage != null && errorMessage.length > 0) {
                        h.f = true
                        Log.w("h", errorMessage)
                    }
                }

                // Load gatekeepers
                val gateKeepersJSON = com.facebook.internal.f.a.a()
                val sdkContext = com.facebook.j.a()
                // For applicationId 123 the key is com.facebook.internal.APP_GATEKEEPERS.123, so
                // each app id keeps its own gatekeeper JSON.
                val gateKeepersKey = String.format("com.facebook.internal.APP_GATEKEEPERS.%s", applicationId)

                sdkContext.getSharedPreferences("com.facebook.internal.preferences.APP_GATEKEEPERS", Context.MODE_PRIVATE)
                    .edit()
                    .putString(gateKeepersKey, gateKeepersJSON.toString())
                    .apply()

                com.facebook.internal.f.d(applicationId, gateKeepersJSON)

                // Activate app event logging when the SDK context is an Application
                val appContext = com.facebook.j.a()
                val appId = com.facebook.j.b()
                // Nothing in the activation block runs when j.c() returns false.
                if (com.facebook.j.c()) {
                    if (appContext is Application) {
                        val loggerCompanion = k.c_3
                        // Throwing here skips everything after it, including the h.d status update
                        // and the h.a_5.e call at the end.
                        if (!com.facebook.j.h()) {
                            throw com.facebook.g("The Facebook sdk must be initialized before calling activateApp")
                        }
                        if (!com.facebook.appevents.c.d) {
                            // If k.b has no executor yet, the companion's d is called first, and
                            // checkNotNull throws if one is still missing.
                            if (k.b() == null) {
                                loggerCompanion.d()
                            }
                            val executor = checkNotNull(k.b())
                            executor.execute(com.facebook.appevents.b.d_3)
                        }
                        // Each crash-shield block runs only when crashshield.a.b returns false for
                        // its class, and any Throwable inside it goes to crashshield.a.a instead
                        // of escaping run.
                        if (!com.facebook.internal.instrument.crashshield.a.b(u::class.java)) {
                            try {
                                if (!u.c_3.get()) {
                                    u.a_5.b()
                                }
                            } catch (e: Throwable) {
                                com.facebook.internal.instrument.crashshield.a.a(e, u::class.java)
                            }
                        }
                        if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.j::class.java)) {
                            try {
                                val applicationContext = appContext.applicationContext
                                com.facebook.j.d()
                                    .execute(androidx.core.content.res.a(applicationContext, appId, 7))
                                if (com.facebook.internal.d.c(com.facebook.internal.d.b.OnDeviceEventProcessing)) {
                                    if (com.facebook.appevents.ondeviceprocessing.a.a()
                                        && !com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.ondeviceprocessing.a::class.java)
                                    ) {
                                        try {
                                            val trackingContext = com.facebook.j.a()
                                            // This nested DispatchRunnable, with kind 3, is queued
                                            // only when the OnDeviceEventProcessing feature check,
                                            // ondeviceprocessing.a.a and its crash-shield check
                                            // all pass.
                                            com.facebook.j.d()
                                                .execute(
                                                    DispatchRunnable(
                                                        trackingContext,
                                                        "com.facebook.sdk.attributionTracking",
                                                        appId,
                                                        3
                                                    )
                                                )
                                        } catch (e: Throwable) {
                                            com.facebook.internal.instrument.crashshield.a.a(
                                                e,
                                                com.facebook.appevents.ondeviceprocessing.a::class.java
                                            )
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                com.facebook.internal.instrument.crashshield.a.a(e, com.facebook.j::class.java)
                            }
                        }
                        // This runs after the shielded blocks, whether or not they threw.
                        com.facebook.appevents.internal.c.c(appContext, appId)
                    } else {
                        Log.w(
                            "com.facebook.appevents.internal.f",
                            "Automatic logging of basic events will not happen, because FacebookSdk.getApplicationContext() returns object that is not instance of android.app.Application. Make sure you call FacebookSdk.sdkInitialize() from Application class and pass application context."
                        )
                    }
                }

                // The status is SUCCESS only when h.c_3 has an entry for this applicationId, and
                // it is set before h.a_5.e is called.
                h.d.set(
                    if (h.c_3.containsKey(applicationId)) h.a.SUCCESS
                    else h.a.ERROR
                )
                h.a_5.e()
            }

            4 -> {
                // Kinds 4 to 6 only pass the three objects to one call, in constructor order.
                com.my.target.b.b(target as com.my.target.b, first as n3, second as Context)
            }

            5 -> {
                c9.a(target as c9, first as List<Nothing>, second as Context)
            }

            6 -> {
                o.a(target as o, first as BiddingSettings, second as ug1)
            }

            else -> {
                hf0.q(target as Set<Nothing>, first as VideoAd, second as InstreamAdPlayerError)
            }
        }
    }
}
