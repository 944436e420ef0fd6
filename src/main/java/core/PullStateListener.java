/*
 * Turns only the light-status-bar flag on or off, keeping the window's other system UI flags.
 */
package core;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Sets a screen's status bar for its theme: dark icons in light mode.
 */
public class PullStateListener {
    public final Activity activity;

    public PullStateListener(Activity activity) {
        this.activity = activity;
    }

    public void setLightMode(boolean light) {
        // Below Android 6.0 the flag does not exist, so nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
