// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.offline;

public final class DownloadHelper {

    public static void d() {
    }
}
