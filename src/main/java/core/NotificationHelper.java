package core;

import android.app.Activity;

import pro.caltalio.miweather8.tools.db.AlertDatabase;

/**
 * Alert state of the alert screen, kept in the alert table of the alert notifications.
 */
public class NotificationHelper {

    /** Sets the reported state of the city's alerts published at the time key. */
    public static void updateAlertState(Activity activity, String cityId, String timeKey, int state) {
        AlertDatabase.updateAlertStateAt(activity, cityId, timeKey, state);
    }
}
