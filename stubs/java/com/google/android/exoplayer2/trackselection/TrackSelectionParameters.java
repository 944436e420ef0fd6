// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.trackselection;

import android.os.Bundle;
import com.google.android.exoplayer2.Bundleable;

public class TrackSelectionParameters implements Bundleable {

    public static TrackSelectionParameters a(Bundle bundle) {
        return null;
    }
}
