/*
 * Passes the alert-city lookup straight to common.AlertStore with the same context.
 */
package util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Alert cities through {@link common.AlertStore}.
 */
public class AlertStore {
    public static ArrayList<String> getAlertCities(Context context) {
        return common.AlertStore.getAlertCities(context);
    }
}
