// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.extractor;

public final class FlacStreamMetadata {

    public long getSampleNumber(long timeUs) {
        return 0;
    }
}
