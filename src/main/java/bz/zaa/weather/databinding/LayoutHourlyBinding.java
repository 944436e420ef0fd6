/*
 * Wraps the hourly forecast card so callers reach its HourlyForecastView without lookups of their
 * own. inflate creates the layout_hourly tree and passes its root to bind, which finds the one
 * required child by id and builds the binding. getRoot returns the card's LinearLayout for adding
 * to a parent.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import bz.zaa.weather.view.HourlyForecastView;
import pro.caltalio.miweather8.R;

/** Holds the hourly forecast card. */
public final class LayoutHourlyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final HourlyForecastView hourlyForecast;

  public LayoutHourlyBinding(@NonNull LinearLayout rootView, @NonNull HourlyForecastView hourlyForecast) {
    this.rootView = rootView;
    this.hourlyForecast = hourlyForecast;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHourlyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attachment, when asked for, is done by addView,
    // so bind always receives the card's root.
    View root = inflater.inflate(R.layout.layout_hourly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first child id not found. */
  @NonNull
  public static LayoutHourlyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.hourly_forecast;
      HourlyForecastView hourlyForecast = ViewBindings.findChildViewById(rootView, id);
      if (hourlyForecast == null) {
        break missingId;
      }
      // Reached only when hourly_forecast exists. A root that is not a LinearLayout makes this
      // cast throw ClassCastException.
      return new LayoutHourlyBinding((LinearLayout) rootView, hourlyForecast);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
