/*
 * Gives typed access to one weather details row: an icon, a left image, a title, a value and a
 * unit under a LinearLayout root. Every view is also exposed under a short alias that refers to
 * the same object. bind fills both sets by looking up five required children in a fixed order,
 * throwing with the first absent id.
 */
package bz.zaa.weather.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

public final class ItemWeatherDetailsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Receives the view found under iv_weather_details_icon.
   */
  @NonNull
  public final ImageView imageValue;

  /**
   * Image found under iv_weather_details_left, aliased as ivDirection.
   */
  @NonNull
  public final ImageView ivWeatherDetailsLeft;

  @NonNull
  public final TextView tvWeatherDetailsTitle;

  @NonNull
  public final TextView tvWeatherDetailsValue;

  @NonNull
  public final TextView tvWeatherDetailsValueUnit;

  /** The same views under the names the weather page uses; the left image shows the wind direction. */
  @NonNull
  public final ImageView ivIcon, ivDirection;

  @NonNull
  public final TextView tvTitle, tvValue, tvUnit;

  public ItemWeatherDetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageValue,
      @NonNull ImageView ivWeatherDetailsLeft, @NonNull TextView tvWeatherDetailsTitle,
      @NonNull TextView tvWeatherDetailsValue, @NonNull TextView tvWeatherDetailsValueUnit) {
    this.rootView = rootView;
    this.imageValue = imageValue;
    this.ivWeatherDetailsLeft = ivWeatherDetailsLeft;
    this.tvWeatherDetailsTitle = tvWeatherDetailsTitle;
    this.tvWeatherDetailsValue = tvWeatherDetailsValue;
    this.tvWeatherDetailsValueUnit = tvWeatherDetailsValueUnit;
    // The aliases are not copies: ivDirection == ivWeatherDetailsLeft, tvValue ==
    // tvWeatherDetailsValue, and so on, so both names stay in step.
    this.ivIcon = imageValue;
    this.ivDirection = ivWeatherDetailsLeft;
    this.tvTitle = tvWeatherDetailsTitle;
    this.tvValue = tvWeatherDetailsValue;
    this.tvUnit = tvWeatherDetailsValueUnit;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWeatherDetailsBinding bind(@NonNull View rootView) {
    // Every required child is looked up in turn; the first missing one is reported below.
    int id;
    // Order is icon, left, title, value, unit; with both title and unit absent, only the title id
    // is reported.
    missingId: {
      id = R.id.iv_weather_details_icon;
      ImageView ivWeatherDetailsIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivWeatherDetailsIcon == null) {
        break missingId;
      }

      id = R.id.iv_weather_details_left;
      ImageView ivWeatherDetailsLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivWeatherDetailsLeft == null) {
        break missingId;
      }

      id = R.id.tv_weather_details_title;
      TextView tvWeatherDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherDetailsTitle == null) {
        break missingId;
      }

      id = R.id.tv_weather_details_value;
      TextView tvWeatherDetailsValue = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherDetailsValue == null) {
        break missingId;
      }

      id = R.id.tv_weather_details_value_unit;
      TextView tvWeatherDetailsValueUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherDetailsValueUnit == null) {
        break missingId;
      }

      // Arguments follow the constructor order; the root must be a LinearLayout or the cast throws
      // ClassCastException.
      return new ItemWeatherDetailsBinding((LinearLayout) rootView, ivWeatherDetailsIcon,
          ivWeatherDetailsLeft, tvWeatherDetailsTitle, tvWeatherDetailsValue,
          tvWeatherDetailsValueUnit);
    }
    // Converts the failed id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
