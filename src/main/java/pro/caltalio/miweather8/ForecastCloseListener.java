/*
 * Finishes the activity given at construction when any view using this listener is clicked.
 */
package pro.caltalio.miweather8;

import android.app.Activity;
import android.view.View;

/**
 * Closes the daily forecast detail.
 */
public class ForecastCloseListener implements View.OnClickListener {
    public final Activity activity;

    public ForecastCloseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
