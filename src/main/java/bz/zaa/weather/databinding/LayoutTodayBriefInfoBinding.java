/*
 * Binds the brief row under the current temperature. inflate builds layout_today_brief_info and
 * passes its root to bind, which looks up nine children by id and hands them, with the root, to
 * the constructor. Four readings each come as a value TextView plus a separate unit TextView, and
 * the wind reading also has an ImageView, so callers fill value and unit separately. All fields
 * are final and set once.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pro.caltalio.miweather8.R;

/** Holds the brief row under the temperature: feels like, humidity, wind and pressure. */
public final class LayoutTodayBriefInfoBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvFeelsLike;

  /**
   * Kept apart from tvFeelsLike, so the number and its unit text are set through different views.
   * Humidity, wind speed and pressure follow the same split.
   */
  @NonNull
  public final TextView tvFeelsLikeUnit;

  @NonNull
  public final TextView tvHumidity;

  @NonNull
  public final TextView tvHumidityUnit;

  /**
   * The only child that is not a TextView. bind looks it up between the humidity unit and the wind
   * speed, matching the field order.
   */
  @NonNull
  public final ImageView ivWindDirection;

  @NonNull
  public final TextView tvWindSpeed;

  @NonNull
  public final TextView tvWindSpeedUnit;

  @NonNull
  public final TextView tvPressure;

  @NonNull
  public final TextView tvPressureUnit;

  public LayoutTodayBriefInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView tvFeelsLike, @NonNull TextView tvFeelsLikeUnit, @NonNull TextView tvHumidity, @NonNull TextView tvHumidityUnit, @NonNull ImageView ivWindDirection, @NonNull TextView tvWindSpeed, @NonNull TextView tvWindSpeedUnit, @NonNull TextView tvPressure, @NonNull TextView tvPressureUnit) {
    this.rootView = rootView;
    this.tvFeelsLike = tvFeelsLike;
    this.tvFeelsLikeUnit = tvFeelsLikeUnit;
    this.tvHumidity = tvHumidity;
    this.tvHumidityUnit = tvHumidityUnit;
    this.ivWindDirection = ivWindDirection;
    this.tvWindSpeed = tvWindSpeed;
    this.tvWindSpeedUnit = tvWindSpeedUnit;
    this.tvPressure = tvPressure;
    this.tvPressureUnit = tvPressureUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTodayBriefInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the inflated root rather than the parent lets bind cast it to LinearLayout. The
    // optional attach is done afterwards with addView.
    View root = inflater.inflate(R.layout.layout_today_brief_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first child id not found. */
  @NonNull
  public static LayoutTodayBriefInfoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order and stop at the first null. With tv_humidity and tv_pressure both
    // missing, id is tv_humidity when the block is left, so only that one is named.
    missingId: {
      id = R.id.tv_feels_like;
      TextView tvFeelsLike = ViewBindings.findChildViewById(rootView, id);
      if (tvFeelsLike == null) {
        break missingId;
      }
      id = R.id.tv_feels_like_unit;
      TextView tvFeelsLikeUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvFeelsLikeUnit == null) {
        break missingId;
      }
      id = R.id.tv_humidity;
      TextView tvHumidity = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidity == null) {
        break missingId;
      }
      id = R.id.tv_humidity_unit;
      TextView tvHumidityUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidityUnit == null) {
        break missingId;
      }
      id = R.id.iv_wind_direction;
      ImageView ivWindDirection = ViewBindings.findChildViewById(rootView, id);
      if (ivWindDirection == null) {
        break missingId;
      }
      id = R.id.tv_wind_speed;
      TextView tvWindSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvWindSpeed == null) {
        break missingId;
      }
      id = R.id.tv_wind_speed_unit;
      TextView tvWindSpeedUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvWindSpeedUnit == null) {
        break missingId;
      }
      id = R.id.tv_pressure;
      TextView tvPressure = ViewBindings.findChildViewById(rootView, id);
      if (tvPressure == null) {
        break missingId;
      }
      id = R.id.tv_pressure_unit;
      TextView tvPressureUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvPressureUnit == null) {
        break missingId;
      }
      // All nine children were found. rootView must be a LinearLayout, or the cast throws
      // ClassCastException.
      return new LayoutTodayBriefInfoBinding((LinearLayout) rootView, tvFeelsLike, tvFeelsLikeUnit, tvHumidity, tvHumidityUnit, ivWindDirection, tvWindSpeed, tvWindSpeedUnit, tvPressure, tvPressureUnit);
    }
    // Runs only after a break, with id set to the missing child's id. getResourceName throws
    // Resources.NotFoundException if that id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
