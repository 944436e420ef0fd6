/*
 * Ties the widget's lifecycle to one named background job: enabling schedules it, disabling
 * cancels it, and each update refreshes the widget at once and schedules the job again. The job
 * name must match in all three callbacks, or the cancel would miss the scheduled work.
 */
package bz.zaa.weather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import androidx.work.WorkManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import bz.zaa.weather.work.WidgetUpdater;
import bz.zaa.weather.work.WorkScheduler;

public final class WeatherWidget extends AppWidgetProvider {
    @Override
    public void onDisabled(@NotNull Context context) {
        super.onDisabled(context);
        WorkManager.getInstance(context).cancelUniqueWork("job::weatherm8_widget_update");
    }

    @Override
    public void onEnabled(@NotNull Context context) {
        super.onEnabled(context);
        WorkScheduler.schedule(context, "job::weatherm8_widget_update");
    }

    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @Nullable int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // This refresh is immediate rather than left to the job; it takes only the context, so
        // appWidgetIds is not used.
        WidgetUpdater.updater.update(context);
        WorkScheduler.schedule(context, "job::weatherm8_widget_update");
    }
}
