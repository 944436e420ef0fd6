package common;

/**
 * Told whether the pull-to-refresh header is pulled out (true) or back in place (false).
 */
public interface PullStateListener {
    void onPullStateChanged(boolean pulled);
}
