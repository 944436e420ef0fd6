/*
 * Places a widget through the AppWidgetManager shadow, opens AppWidgetConfigActivity for its id
 * and changes a layout switch, a font and a click target, the last two through chooser dialogs. It
 * then confirms and checks both the activity result and the view the host now holds for the id.
 * pick drives the latest chooser dialog by row title, and find locates that dialog's RecyclerView
 * by walking its view tree. WorkManager is first given a SynchronousExecutor, so any work enqueued
 * during the test runs on the calling thread.
 */
package app.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import bz.zaa.weather.databinding.ActivityConfigureWidgetBinding;
import bz.zaa.weather.widget.WeatherWidget;
import pro.caltalio.miweather8.R;

/** The configure screen of a placed weather widget: its options are stored for the widget id and drawn by it. */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetConfigActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedOptionsAreWhatTheWidgetDraws() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the pixel-clock layout for a new id; getViewFor returns that view
        // after the configure screen confirms.
        int id = host.createWidget(WeatherWidget.class, R.layout.weather_widget_4x1_pixel_clock);
        // Binds provider info to the id, so code that asks the manager about this id gets
        // WeatherWidget and the same initial layout.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, WeatherWidget.class);
        info.initialLayout = R.layout.weather_widget_4x1_pixel_clock;
        host.putWidgetInfo(id, info);

        // The configure screen is told which widget it edits through EXTRA_APPWIDGET_ID.
        Intent intent = new Intent(app, AppWidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        AppWidgetConfigActivity activity = Robolectric.buildActivity(AppWidgetConfigActivity.class, intent).setup().get();
        ActivityConfigureWidgetBinding binding = activity.getMBinding();

        // Toggles the second layout switch; after confirming, the test expects the widget's date
        // view to be GONE.
        binding.switchLayout2.performClick();
        binding.font1.performClick();
        // pick fails the test unless a row titled serif exists and the dialog closes after it is
        // clicked.
        pick("serif");
        assertEquals("serif", binding.font1Subtitle.getText().toString());
        binding.click2.performClick();
        // The chooser rows are titled with app labels, while the subtitle shows the chosen package
        // name, so the row is picked by the app's label and checked by package.
        pick(app.getString(R.string.app_name));
        assertEquals(app.getPackageName(), binding.click2Subtitle.getText().toString());

        binding.btnConfirm.performClick();
        // Runs main-looper tasks queued by the confirm click before the result code and the widget
        // view are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        View widget = host.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_date).getVisibility());
        CharSequence clock = ((TextView) widget.findViewById(R.id.widget_clock)).getText();
        // The chosen font reaches the widget as a TypefaceSpan on the clock text, not as a view
        // property; the first span's family must be serif.
        assertEquals("serif", ((Spanned) clock).getSpans(0, clock.length(), TypefaceSpan.class)[0].getFamily());
        // The click target is stored per widget id under the date key, and the stored intent's
        // component must belong to this app's package.
        assertEquals(app.getPackageName(), WidgetPrefs.getWidgetClickIntent("date", id).getComponent().getPackageName());
    }

    /** Clicks the row with this title in the chooser dialog that is showing. */
    private static void pick(String title) {
        // Only the most recent dialog is searched, so pick must run right after the click that
        // opens the chooser.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = find(dialog.getWindow().getDecorView());
        // Exact 1000 x 4000 bounds make the list create rows that can be scanned; a title whose
        // row does not fit in that height is reported as missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.item_title)).getText().toString())) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                assertFalse(dialog.isShowing());
                return;
            }
        }
        // Reached when no laid-out row carries the title.
        throw new AssertionError("no row " + title);
    }

    /**
     * Depth-first search in child order that returns the first RecyclerView found, or null when
     * the tree holds none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
