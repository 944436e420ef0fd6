/*
 * Stores a selector id and three untyped arguments so that one of several static calls can be
 * packaged as a Runnable and carried out later. Nothing is checked at construction. run() casts
 * the fields to the types its chosen branch expects, so a wrong argument type or order fails with
 * ClassCastException only when run() executes.
 */
package bz.zaa.weather.billing;

import android.content.Context;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.my.target.c9;
import com.my.target.f;
import com.my.target.i;
import com.my.target.n3;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.u8;
import com.my.tracker.campaign.CampaignService;
import com.my.tracker.obfuscated.p0;

public final class DispatchRunnable implements Runnable {
    /**
     * Picks the branch in run() and stays fixed for the object's lifetime.
     */
    public final int id;

    /**
     * First argument, cast in run() to a type that depends on id, such as a dispatcher, a String
     * or a receiver object.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    // The id selects which deferred call runs with the three stored arguments.
    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                // Branches 4 to 6 take an event dispatcher as the first argument, so first must be
                // that exact dispatcher type for the id used.
                DrmSessionEventListener.EventDispatcher.e((DrmSessionEventListener.EventDispatcher) this.first,
                        (DrmSessionEventListener) this.second, (Exception) this.third);
                return;
            case 5:
                MediaSourceEventListener.EventDispatcher.d((MediaSourceEventListener.EventDispatcher) this.first,
                        (MediaSourceEventListener) this.second, (MediaLoadData) this.third);
                return;
            case 6:
                VideoRendererEventListener.EventDispatcher.i((VideoRendererEventListener.EventDispatcher) this.first,
                        (Format) this.second, (DecoderReuseEvaluation) this.third);
                return;
            case 7:
                // In branches 7 to 10 the third argument must be a Context.
                c9.c((c9) this.first, (String) this.second, (Context) this.third);
                return;
            case 8:
                f.d((f) this.first, (n3) this.second, (Context) this.third);
                return;
            case 9:
                i.d((i) this.first, (n3) this.second, (Context) this.third);
                return;
            case 10:
                u8.a((String) this.first, (NativePromoBanner) this.second, (Context) this.third);
                return;
            case 11:
                CampaignService.a((CampaignService) this.first, (String) this.second, (Runnable) this.third);
                return;
            default:
                // Any id not listed lands here, for example 12 or -1, and the fields are then cast
                // to this branch's types.
                p0.b((p0) this.first, (String) this.second, (String) this.third);
                return;
        }
    }

    /**
     * The three arguments come first and the selector last, so new DispatchRunnable(a, b, c, 5)
     * runs branch 5 with a, b and c.
     */
    public DispatchRunnable(Object obj, Object obj2, Object obj3, int i10) {
        this.id = i10;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }
}
