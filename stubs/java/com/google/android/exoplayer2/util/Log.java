// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.util;

public final class Log {

    public static void w(String tag, String message) {
    }
}
