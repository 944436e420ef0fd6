// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.analytics;

public class DefaultAnalyticsCollector {

    public static void y(AnalyticsListener.EventTime eventTime, AnalyticsListener listener) {
    }

    public static void t(AnalyticsListener.EventTime eventTime, AnalyticsListener listener) {
    }
}
