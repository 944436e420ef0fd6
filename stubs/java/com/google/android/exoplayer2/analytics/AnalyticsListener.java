// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {

    final class EventTime {
    }
}
