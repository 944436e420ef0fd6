// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2;

import android.os.Bundle;

public interface Bundleable {

    interface Creator<T extends Bundleable> {
        T fromBundle(Bundle bundle);
    }
}
