/*
 * Binds the weather details card, whose nine rows are each looked up as a row root rather than a
 * plain widget. bind finds each row's root by id and passes it to ItemWeatherDetailsBinding.bind,
 * so every field is itself a row binding, and callers set a row's content through that nested
 * binding. inflate creates layout_weather_details and sends its root through the same bind path.
 * getRoot returns the card's LinearLayout.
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
import pro.caltalio.miweather8.R;

/** Holds the weather details card, one row each. */
public final class LayoutWeatherDetailsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Nested binding for the row found under details_feelslike. The other eight fields follow the
   * same pattern, each with its own details_ id.
   */
  @NonNull
  public final ItemWeatherDetailsBinding feelslike;

  @NonNull
  public final ItemWeatherDetailsBinding humidity;

  @NonNull
  public final ItemWeatherDetailsBinding wind;

  @NonNull
  public final ItemWeatherDetailsBinding dewPoint;

  @NonNull
  public final ItemWeatherDetailsBinding pressure;

  @NonNull
  public final ItemWeatherDetailsBinding precip;

  @NonNull
  public final ItemWeatherDetailsBinding visibility;

  /**
   * Bound from the row with id details_uv_index.
   */
  @NonNull
  public final ItemWeatherDetailsBinding UvIndex;

  @NonNull
  public final ItemWeatherDetailsBinding timezone;

  public LayoutWeatherDetailsBinding(@NonNull LinearLayout rootView, @NonNull ItemWeatherDetailsBinding feelslike, @NonNull ItemWeatherDetailsBinding humidity, @NonNull ItemWeatherDetailsBinding wind, @NonNull ItemWeatherDetailsBinding dewPoint, @NonNull ItemWeatherDetailsBinding pressure, @NonNull ItemWeatherDetailsBinding precip, @NonNull ItemWeatherDetailsBinding visibility, @NonNull ItemWeatherDetailsBinding UvIndex, @NonNull ItemWeatherDetailsBinding timezone) {
    this.rootView = rootView;
    this.feelslike = feelslike;
    this.humidity = humidity;
    this.wind = wind;
    this.dewPoint = dewPoint;
    this.pressure = pressure;
    this.precip = precip;
    this.visibility = visibility;
    this.UvIndex = UvIndex;
    this.timezone = timezone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWeatherDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The card's root is returned instead of the parent, so bind receives the LinearLayout it
    // casts. Attaching, if requested, happens afterwards.
    View root = inflater.inflate(R.layout.layout_weather_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first child id not found. */
  @NonNull
  public static LayoutWeatherDetailsBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it names the row that was missing.
    // Rows are checked in field order, from feelslike to timezone.
    missingId: {
      id = R.id.details_feelslike;
      View feelslikeView = ViewBindings.findChildViewById(rootView, id);
      if (feelslikeView == null) {
        break missingId;
      }
      // The nested bind runs as soon as its row is found, before the next row is looked up.
      // Anything it throws leaves this method at once, and no later row is checked.
      ItemWeatherDetailsBinding feelslike = ItemWeatherDetailsBinding.bind(feelslikeView);
      id = R.id.details_humidity;
      View humidityView = ViewBindings.findChildViewById(rootView, id);
      if (humidityView == null) {
        break missingId;
      }
      ItemWeatherDetailsBinding humidity = ItemWeatherDetailsBinding.bind(humidityView);
      id = R.id.details_wind;
      View windView = ViewBindings.findChildViewById(rootView, id);
      if (windView == null) {
        break missingId;
      }
      ItemWeatherDetailsBinding wind = ItemWeatherDetailsBinding.bind(windView);
      id = R.id.details_dew_point;
      View dewPointView = ViewBindings.findChildViewById(rootView, id);
      if (dewPointView == null) {
        break missingId;
      }
      ItemWeatherDetailsBinding dewPoint = ItemWeatherDetailsBinding.bind(dewPointView);
      id = R.id.details_pressure;
      View pressureView = ViewBindings.findChildViewById(rootView, id);
      if (pressureView == null) {
        break missingId;
      }
      ItemWeatherDetailsBinding pressure = ItemWeatherDetailsBinding.bind(pressureView);
      id = R.id.details_precip;
      View precipView = ViewBindings.findChildViewById(rootView, id);
      if (precipView == null) {
        break missingId;
      }
      ItemWeatherDetailsBinding precip = ItemWeatherDetailsBinding.bind(precipView);
      id = R.id.details_visibility;
      View visibilityView = ViewBindings.findChildViewById(rootView, id);
      if (visibilityView == null) {
        break missingId;
      }
      ItemWeatherDetailsBinding visibility = ItemWeatherDetailsBinding.bind(visibilityView);
      id = R.id.details_uv_index;
      View UvIndexView = ViewBindings.findChildViewById(rootView, id);
      if (UvIndexView == null) {
        break missingId;
      }
      ItemWeatherDetailsBinding UvIndex = ItemWeatherDetailsBinding.bind(UvIndexView);
      id = R.id.details_timezone;
      View timezoneView = ViewBindings.findChildViewById(rootView, id);
      if (timezoneView == null) {
        break missingId;
      }
      ItemWeatherDetailsBinding timezone = ItemWeatherDetailsBinding.bind(timezoneView);
      // All nine rows were found and bound. The cast requires the card's root to be a
      // LinearLayout.
      return new LayoutWeatherDetailsBinding((LinearLayout) rootView, feelslike, humidity, wind, dewPoint, pressure, precip, visibility, UvIndex, timezone);
    }
    // This message covers only row roots missing from the card. Whatever a nested bind throws
    // passes through unchanged, since nothing here catches it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
