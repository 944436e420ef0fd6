// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.extractor;

public abstract class BinarySearchSeeker {

    public interface SeekTimestampConverter {
        long timeUsToTargetTime(long timeUs);
    }
}
