// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionUtil {

    public interface AdaptiveTrackSelectionFactory {
        ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition);
    }
}
