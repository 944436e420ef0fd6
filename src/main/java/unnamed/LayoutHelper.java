package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Keeps content clear of the translucent status bar.
 */
public class LayoutHelper {
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Pads the content below the status bar. */
    public static void fitSystemWindow(Activity activity, View view) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), getStatusBarHeight(activity), view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /** Lets the view reach under the status bar: it grows by the bar's height, padded at the top. */
    public static void fitStatusBar(Activity activity, View view) {
        if (view != null && view.getPaddingTop() == 0) {
            int bar = getStatusBarHeight(activity);
            if (view.getLayoutParams() != null && view.getLayoutParams().height > 0) {
                view.getLayoutParams().height += bar;
            }
            view.setPadding(view.getPaddingLeft(), bar, view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
