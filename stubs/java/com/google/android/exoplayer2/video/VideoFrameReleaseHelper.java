// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.video;

import android.view.Display;

public class VideoFrameReleaseHelper {

    public static void a(VideoFrameReleaseHelper helper, Display display) {
    }

    public interface DisplayHelper {

        interface Listener {
            void onDefaultDisplayChanged(Display display);
        }
    }
}
