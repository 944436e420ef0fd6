// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.trackselection;

public class RandomTrackSelection {

    public static class Factory {

        public static ExoTrackSelection a(Factory factory, ExoTrackSelection.Definition definition) {
            return null;
        }
    }
}
