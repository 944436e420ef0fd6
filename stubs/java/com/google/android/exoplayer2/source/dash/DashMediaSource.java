// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.source.dash;

public class DashMediaSource {

    public static void b(DashMediaSource source) {
    }
}
