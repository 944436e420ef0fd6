// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.trackselection;

public interface ExoTrackSelection {

    final class Definition {
    }
}
