package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * When the widgets' clocks are worth redrawing: while the screen is on.
 */
public class WidgetConditions {
    public static boolean shouldUpdate(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power == null || power.isInteractive();
    }
}
