/*
 * Connects the air quality card layout to typed view references. inflate builds the layout and
 * hands its root to bind. bind finds nine child views by id and passes them, with the root, to the
 * constructor. Each view then sits in a public final field that callers read to fill in the card,
 * and getRoot gives the LinearLayout to place in a hierarchy.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import bz.zaa.weather.view.AqiView;
import pro.caltalio.miweather8.R;

/** Holds the air quality card: index dial, summary and pollutants. */
public final class LayoutAirQualityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvProvider;

  @NonNull
  public final AqiView aqiView;

  @NonNull
  public final TextView tvAqiDescription;

  @NonNull
  public final TextView tvPm25;

  @NonNull
  public final TextView tvSo2;

  @NonNull
  public final TextView tvCo;

  @NonNull
  public final TextView tvPm10;

  @NonNull
  public final TextView tvNo2;

  @NonNull
  public final TextView tvO3;

  public LayoutAirQualityBinding(@NonNull LinearLayout rootView, @NonNull TextView tvProvider, @NonNull AqiView aqiView, @NonNull TextView tvAqiDescription, @NonNull TextView tvPm25, @NonNull TextView tvSo2, @NonNull TextView tvCo, @NonNull TextView tvPm10, @NonNull TextView tvNo2, @NonNull TextView tvO3) {
    this.rootView = rootView;
    this.tvProvider = tvProvider;
    this.aqiView = aqiView;
    this.tvAqiDescription = tvAqiDescription;
    this.tvPm25 = tvPm25;
    this.tvSo2 = tvSo2;
    this.tvCo = tvCo;
    this.tvPm10 = tvPm10;
    this.tvNo2 = tvNo2;
    this.tvO3 = tvO3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAirQualityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the parent still supplies layout params, but the inflated root is
    // returned instead of the parent. That way bind gets the card's own LinearLayout, and
    // attaching it to the parent is a separate step.
    View root = inflater.inflate(R.layout.layout_air_quality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first child id not found. */
  @NonNull
  public static LayoutAirQualityBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is left with break as soon as a lookup returns null, and id still holds
    // that lookup's id, so the code after the block can name it. Lookups run in field order: with
    // both tv_pm25 and tv_o3 absent, only tv_pm25 is reported.
    missingId: {
      id = R.id.tv_provider;
      TextView tvProvider = ViewBindings.findChildViewById(rootView, id);
      if (tvProvider == null) {
        break missingId;
      }
      id = R.id.aqi_view;
      AqiView aqiView = ViewBindings.findChildViewById(rootView, id);
      if (aqiView == null) {
        break missingId;
      }
      id = R.id.tv_aqi_description;
      TextView tvAqiDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvAqiDescription == null) {
        break missingId;
      }
      id = R.id.tv_pm25;
      TextView tvPm25 = ViewBindings.findChildViewById(rootView, id);
      if (tvPm25 == null) {
        break missingId;
      }
      id = R.id.tv_so2;
      TextView tvSo2 = ViewBindings.findChildViewById(rootView, id);
      if (tvSo2 == null) {
        break missingId;
      }
      id = R.id.tv_co;
      TextView tvCo = ViewBindings.findChildViewById(rootView, id);
      if (tvCo == null) {
        break missingId;
      }
      id = R.id.tv_pm10;
      TextView tvPm10 = ViewBindings.findChildViewById(rootView, id);
      if (tvPm10 == null) {
        break missingId;
      }
      id = R.id.tv_no2;
      TextView tvNo2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNo2 == null) {
        break missingId;
      }
      id = R.id.tv_o3;
      TextView tvO3 = ViewBindings.findChildViewById(rootView, id);
      if (tvO3 == null) {
        break missingId;
      }
      // Reached only when all nine lookups succeed. The root must be a LinearLayout, or this cast
      // throws ClassCastException.
      return new LayoutAirQualityBinding((LinearLayout) rootView, tvProvider, aqiView, tvAqiDescription, tvPm25, tvSo2, tvCo, tvPm10, tvNo2, tvO3);
    }
    // getResourceName turns the int id into its package:type/name form for the message. It throws
    // Resources.NotFoundException if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
