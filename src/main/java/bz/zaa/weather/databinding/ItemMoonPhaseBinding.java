/*
 * Wraps one day of the moon phases list: two ImageViews and eleven TextViews under a root
 * LinearLayout. inflate creates the row and passes its root to bind. bind looks up the thirteen
 * children in a fixed order and builds the binding, throwing a NullPointerException that names the
 * first id not found. The public constructor and public rootView also let callers build or read a
 * binding without going through bind.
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

/**
 * Holds one day of the moon phases list, rooted at a LinearLayout.
 */
public final class ItemMoonPhaseBinding implements ViewBinding {
  /**
   * Public and typed as LinearLayout, while getRoot returns it only as a View.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView moonImage;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView yearText;

  @NonNull
  public final TextView tvMoonPhase;

  @NonNull
  public final TextView tvRiseValue;

  @NonNull
  public final TextView tvSetValue;

  @NonNull
  public final TextView tvIlluminatedValue;

  @NonNull
  public final TextView tvDistanceValue;

  @NonNull
  public final TextView tvAzimuthValue;

  @NonNull
  public final TextView tvAltitudeValue;

  @NonNull
  public final TextView tvAgeValue;

  @NonNull
  public final TextView tvZodiacValue;

  @NonNull
  public final ImageView ivMoonZodiacIcon;

  /**
   * Public and unchecked: it stores whatever views it is given, so the missing-id check happens
   * only when the binding is built through bind.
   */
  public ItemMoonPhaseBinding(@NonNull LinearLayout rootView, @NonNull ImageView moonImage, @NonNull TextView dateText, @NonNull TextView yearText, @NonNull TextView tvMoonPhase, @NonNull TextView tvRiseValue, @NonNull TextView tvSetValue, @NonNull TextView tvIlluminatedValue, @NonNull TextView tvDistanceValue, @NonNull TextView tvAzimuthValue, @NonNull TextView tvAltitudeValue, @NonNull TextView tvAgeValue, @NonNull TextView tvZodiacValue, @NonNull ImageView ivMoonZodiacIcon) {
    this.rootView = rootView;
    this.moonImage = moonImage;
    this.dateText = dateText;
    this.yearText = yearText;
    this.tvMoonPhase = tvMoonPhase;
    this.tvRiseValue = tvRiseValue;
    this.tvSetValue = tvSetValue;
    this.tvIlluminatedValue = tvIlluminatedValue;
    this.tvDistanceValue = tvDistanceValue;
    this.tvAzimuthValue = tvAzimuthValue;
    this.tvAltitudeValue = tvAltitudeValue;
    this.tvAgeValue = tvAgeValue;
    this.tvZodiacValue = tvZodiacValue;
    this.ivMoonZodiacIcon = ivMoonZodiacIcon;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMoonPhaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates unattached and adds the row by hand, so bind gets the row root instead of the
    // parent.
    View root = inflater.inflate(R.layout.item_moon_phase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ItemMoonPhaseBinding bind(@NonNull View rootView) {
    int id;
    // With thirteen lookups, the order decides which id is reported when several are missing. If
    // moon_image and date_text are found but year_text is not, id is year_text, the exception
    // names it, and the remaining ten lookups never run.
    missingId: {
      id = R.id.moon_image;
      ImageView moonImage = ViewBindings.findChildViewById(rootView, id);
      if (moonImage == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.year_text;
      TextView yearText = ViewBindings.findChildViewById(rootView, id);
      if (yearText == null) {
        break missingId;
      }

      id = R.id.tv_moon_phase;
      TextView tvMoonPhase = ViewBindings.findChildViewById(rootView, id);
      if (tvMoonPhase == null) {
        break missingId;
      }

      id = R.id.tv_rise_value;
      TextView tvRiseValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRiseValue == null) {
        break missingId;
      }

      id = R.id.tv_set_value;
      TextView tvSetValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSetValue == null) {
        break missingId;
      }

      id = R.id.tv_illuminated_value;
      TextView tvIlluminatedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvIlluminatedValue == null) {
        break missingId;
      }

      id = R.id.tv_distance_value;
      TextView tvDistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceValue == null) {
        break missingId;
      }

      id = R.id.tv_azimuth_value;
      TextView tvAzimuthValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAzimuthValue == null) {
        break missingId;
      }

      id = R.id.tv_altitude_value;
      TextView tvAltitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAltitudeValue == null) {
        break missingId;
      }

      id = R.id.tv_age_value;
      TextView tvAgeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeValue == null) {
        break missingId;
      }

      id = R.id.tv_zodiac_value;
      TextView tvZodiacValue = ViewBindings.findChildViewById(rootView, id);
      if (tvZodiacValue == null) {
        break missingId;
      }

      id = R.id.iv_moon_zodiac_icon;
      ImageView ivMoonZodiacIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMoonZodiacIcon == null) {
        break missingId;
      }

      // Reached only when all thirteen children were found; the root must be a LinearLayout for
      // the cast.
      return new ItemMoonPhaseBinding((LinearLayout) rootView, moonImage, dateText, yearText, tvMoonPhase, tvRiseValue, tvSetValue, tvIlluminatedValue, tvDistanceValue, tvAzimuthValue, tvAltitudeValue, tvAgeValue, tvZodiacValue, ivMoonZodiacIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
