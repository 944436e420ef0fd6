/*
 * Adapts one target object to many unrelated callback interfaces at once. A single instance can
 * fill an interpolator slot, an ExoPlayer extractor factory, a Play services task continuation and
 * several ad-SDK listener types. Each override casts targeta to the type it expects and forwards
 * the call. The integer kind only matters in the two overloads of a that serve several interfaces
 * with the same signature. Calling an override whose cast does not match the actual targeta throws
 * ClassCastException.
 */
package androidx.constraintlayout.core.state

import android.content.Context
import android.net.Uri

import app.weather.ui.activity.CityManagerActivity
import bz.zaa.weather.view.SwipeDeleteRecyclerView

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.my.target.InstreamResearch
import com.my.target.ads.BaseInterstitialAd
import com.my.target.b5
import com.my.target.c0
import com.my.target.e6
import com.my.target.f
import com.my.target.h0
import com.my.target.h6
import com.my.target.instreamads.InstreamAd
import com.my.target.l
import com.my.target.l1
import com.my.target.m7
import com.my.target.n7
import com.my.target.nativeads.NativeAd
import com.my.target.nativeads.NativeBannerAd
import com.my.target.o
import com.my.target.s
import com.my.target.s2
import com.my.target.t2
import com.my.target.u1
import com.my.target.v2
import com.my.target.w4
import com.my.target.w6
import com.my.target.x2
import com.my.target.x4
import com.my.target.y6
import com.my.target.z2
import com.my.tracker.obfuscated.m
import com.my.tracker.obfuscated.p0
import com.yandex.mobile.ads.impl.a40
import com.yandex.mobile.ads.impl.gk

/** Shared callback that forwards to [targeta]; [kind] selects the behaviour. */
class DelegatingCallback(val targeta: Any, val kind: Int) : Interpolator, SwipeDeleteRecyclerView.Callback,
    ExtractorsFactory, SuccessContinuation<Any?, Any?>, l.b, o.c, h6.a, e6.e.a, f.c, c0.b,
    m7.a, s.b, w4.b, h0.b, w6.a, m.b, a40.a {

    override fun getInterpolation(p0: Float): Float {
        // Passes the target, which must be a String, and the input fraction straight to
        // Transition.f.
        return Transition.f(targeta as String, p0)
    }

    override fun a() {
        // Kind 7 passes the target to the static e6.g and kind 10 treats it as n7. Every other
        // kind, including values never listed here, treats it as y6.
        if (kind == 7) {
            e6.g(targeta as e6)
        } else if (kind == 10) {
            (targeta as n7).a()
        } else {
            (targeta as y6).a()
        }
    }

    override fun a(p0: Context) {
        x4.a(targeta as x4, p0)
    }

    override fun a(result: s2, message: String?) {
        // Both the target and the result are cast per kind; for example, kind 9 needs an l1 target
        // and a z2 result. Kind 11 and the fallback share the x2 result cast but forward to
        // NativeAd and NativeBannerAd respectively, so any unlisted kind ends up on the
        // NativeBannerAd path.
        if (kind == 4) {
            InstreamResearch.a(targeta as InstreamResearch, result as u1, message)
        } else if (kind == 5) {
            (targeta as BaseInterstitialAd).handleResult(result as v2, message)
        } else if (kind == 8) {
            InstreamAd.a(targeta as InstreamAd, result as t2, message)
        } else if (kind == 9) {
            l1.a(targeta as l1, result as z2, message)
        } else if (kind == 11) {
            NativeAd.a(targeta as NativeAd, result as x2, message)
        } else {
            NativeBannerAd.a(targeta as NativeBannerAd, result as x2, message)
        }
    }

    override fun a(event: Any) {
        com.yandex.mobile.ads.exo.drm.b.b(targeta as com.yandex.mobile.ads.exo.drm.b.c, event as gk)
    }

    override fun a(list: MutableList<Any?>?) {
        (targeta as p0).b(list)
    }

    fun checkItemTouchCallback() {
        val activity = targeta as CityManagerActivity
        // Reading the lateinit property fails if it has not been set up yet.
        activity.itemTouchCallback
    }

    override fun c() {
        (targeta as w4).c()
    }

    override fun createExtractors(): Array<Extractor> {
        // Builds the extractor array from the target, which must be an ExoPlayer Format.
        return DefaultMediaSourceFactory.a(targeta as Format)
    }

    override fun createExtractors(p0: Uri, p1: MutableMap<String, MutableList<String>>): Array<Extractor> {
        // Passes this factory itself, not the target, together with the URI and the response
        // header map.
        return com.google.android.exoplayer2.extractor.b.a(this, p0, p1)
    }

    override fun d() {
        (targeta as b5.f).a()
    }

    override fun then(p0: Any?): Task<Any?> {
        // The continuation's input is ignored. It returns an already successful Task holding the
        // target cast to the remote-config type, so the chained task completes at once with that
        // value.
        return Tasks.forResult<Any?>(targeta as com.google.firebase.remoteconfig.internal.d.a)
    }
}
