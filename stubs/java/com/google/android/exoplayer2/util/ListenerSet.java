// Stand-in for the ExoPlayer 2 SDK.
package com.google.android.exoplayer2.util;

public final class ListenerSet<T> {

    public interface Event<T> {
        void invoke(T listener);
    }
}
