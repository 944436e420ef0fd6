package unnamed;

import android.app.Activity;
import android.view.View;

import common.PullStateListener;

/**
 * The status bar's icon colour: dark icons over light content, light ones otherwise; light while
 * the refresh header is pulled out.
 */
public class StatusBarTint implements PullStateListener {
    public final Activity activity;
    public boolean dark = false;

    public StatusBarTint(Activity activity) {
        this.activity = activity;
    }

    public void setDarkIcons(boolean dark) {
        this.dark = dark;
        apply(dark);
    }

    public final void apply(boolean darkIcons) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    @Override
    public void onPullStateChanged(boolean pulled) {
        apply(!pulled && dark);
    }
}
