package unnamed;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.text.format.DateFormat;

/**
 * Intents that the app sends to its widgets, and those that the widgets' taps open.
 */
public class IntentFactory {

    /** Asks this app's widget providers to redraw the given widgets, or all of them when ids is null. */
    public static void send(Context context, int[] ids) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!info.provider.getPackageName().equals(context.getPackageName())) {
                continue;
            }
            int[] widgetIds = ids != null ? ids : manager.getAppWidgetIds(info.provider);
            if (widgetIds.length > 0) {
                context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(info.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
            }
        }
    }

    /** Opens the main screen on the city (the widgets' detail tap). */
    public static Intent createLaunchIntent(Context context, String cityId) {
        return new Intent("pro.caltalio.miweather8.widget_weather_detail")
                .setClassName(context, "pro.caltalio.miweather8.ui.activity.ActivityWeatherView")
                .putExtra("cityID", cityId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static Intent createCityIntent(Context context, String cityId) {
        return createLaunchIntent(context, cityId);
    }

    public static Intent getCityIntent(Context context, String cityId) {
        return createLaunchIntent(context, cityId);
    }

    public static Intent createOpenCityIntent(Context context, String cityId) {
        return createLaunchIntent(context, cityId);
    }

    public static Intent createWeatherIntent(Context context, String cityId) {
        return createLaunchIntent(context, cityId);
    }

    public static Intent getWeatherIntent(Context context, String cityId) {
        return createLaunchIntent(context, cityId);
    }

    /** The clock app's alarms (the widgets' clock tap). */
    public static Intent createAlarmIntent(Context context) {
        return new Intent(AlarmClock.ACTION_SHOW_ALARMS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getAlarmIntent(Context context) {
        return createAlarmIntent(context);
    }

    public static Intent createClockIntent(Context context) {
        return createAlarmIntent(context);
    }

    public static Intent getClockIntent(Context context) {
        return createAlarmIntent(context);
    }

    public static Intent getInfoIntent(Context context) {
        return createAlarmIntent(context);
    }

    /** The calendar at today (the widgets' date tap). */
    public static Intent createCalendarIntent(Context context) {
        Uri uri = CalendarContract.CONTENT_URI.buildUpon().appendPath("time")
                .appendPath(String.valueOf(System.currentTimeMillis())).build();
        return new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getCalendarIntent(Context context) {
        return createCalendarIntent(context);
    }

    public static Intent createDateIntent(Context context) {
        return createCalendarIntent(context);
    }

    /** The next alarm set on the device, such as "Mon 07:30", or "" when there is none. */
    public static String getNextAlarm(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo next = alarms == null ? null : alarms.getNextAlarmClock();
        if (next == null) {
            return "";
        }
        String pattern = DateFormat.is24HourFormat(context) ? "EEE HH:mm" : "EEE h:mm a";
        return DateFormat.format(pattern, next.getTriggerTime()).toString();
    }

    /** The status line under the widgets' clocks: the next alarm. */
    public static String getInfoText(Context context) {
        return getNextAlarm(context);
    }

    public static String getStatusText(Context context) {
        return getNextAlarm(context);
    }

    public static String getLocationText(Context context) {
        return getNextAlarm(context);
    }
}
