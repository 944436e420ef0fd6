/*
 * Adapts a Mintegral interstitial video handler to the UnifiedVideo contract. load builds a
 * handler for the server-supplied unit id, attaches a Listener that forwards SDK events to the
 * callback, and starts loading. show plays only when the handler exists and reports ready. The
 * handler field is the state shared by load, show and onDestroy, so show can only succeed after a
 * load.
 */
package com.appodeal.ads.adapters.mintegral.video;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.appodeal.ads.LoadingError;
import com.appodeal.ads.adapters.mintegral.MintegralNetwork;
import com.appodeal.ads.unified.UnifiedVideo;
import com.appodeal.ads.unified.UnifiedVideoCallback;
import com.appodeal.ads.unified.UnifiedVideoParams;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

public class Mintegral extends UnifiedVideo<MintegralNetwork.RequestParams> {

    @VisibleForTesting
    public MTGInterstitialVideoHandler interstitialVideoHandler;

    @Override
    public void onDestroy() {
        if (interstitialVideoHandler != null) {
            // Only the reference is dropped and no method on the handler is called, so a later
            // show sees null and reports a failed show.
            interstitialVideoHandler = null;
        }
    }

    @Override
    public void load(@NonNull Activity activity,
                     @NonNull UnifiedVideoParams adTypeParams,
                     @NonNull MintegralNetwork.RequestParams serverParams,
                     @NonNull UnifiedVideoCallback callback) throws Exception {
        // Each load replaces any earlier handler, and the listener is set before load() so the
        // load result reaches this callback.
        interstitialVideoHandler = new MTGInterstitialVideoHandler(activity, serverParams.unitId);
        interstitialVideoHandler.setInterstitialVideoListener(new Listener(callback));
        interstitialVideoHandler.load();
    }

    @Override
    public void show(@NonNull Activity activity, @NonNull UnifiedVideoCallback callback) {
        if (interstitialVideoHandler != null && interstitialVideoHandler.isReady()) {
            interstitialVideoHandler.show();
        } else {
            // Covers both a missing handler (never loaded, or cleared by onDestroy) and one that
            // is not ready yet.
            callback.onAdShowFailed();
        }
    }

    @VisibleForTesting
    public static final class Listener implements InterstitialVideoListener {

        public final UnifiedVideoCallback callback;

        public Listener(@NonNull UnifiedVideoCallback callback) {
            this.callback = callback;
        }

        /**
         * Only onVideoLoadSuccess reports a load, so the ad counts as loaded once the video is
         * ready, and empty overrides like this one pass nothing on.
         */
        @Override
        public void onLoadSuccess(String unitId) {
        }

        @Override
        public void onVideoLoadSuccess(String unitId) {
            callback.onAdLoaded();
        }

        @Override
        public void onVideoLoadFail(String error) {
            callback.printError(error, null);
            // Every video load failure is reported as NoFill, whatever the error text says.
            callback.onAdLoadFailed(LoadingError.NoFill);
        }

        @Override
        public void onAdShow() {
            callback.onAdShown();
        }

        @Override
        public void onShowFail(String errorMsg) {
            callback.printError(errorMsg, null);
            callback.onAdShowFailed();
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            callback.onAdClicked();
        }

        @Override
        public void onVideoComplete(String unitId) {
        }

        @Override
        public void onEndcardShow(String unitId) {
        }

        @Override
        public void onAdClose(boolean finished) {
            // When finished is true, onAdFinished comes before onAdClosed, and onAdClosed is
            // called on every close.
            if (finished) {
                callback.onAdFinished();
            }
            callback.onAdClosed();
        }
    }
}
