// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {

    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }
}
