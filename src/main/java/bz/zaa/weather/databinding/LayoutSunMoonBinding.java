/*
 * Binds the sun and moon card. inflate creates layout_sun_moon and hands its root to bind, which
 * resolves two children by id and stores them with the root. Both children are SunView instances,
 * told apart only by the id each was found under.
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
import bz.zaa.weather.view.sky.SunView;
import pro.caltalio.miweather8.R;

/** Holds the sun and moon arcs. */
public final class LayoutSunMoonBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SunView sunView;

  /**
   * Has the same SunView type as sunView, and only the id moon_view tells them apart, so the type
   * system cannot catch the two being mixed up.
   */
  @NonNull
  public final SunView moonView;

  public LayoutSunMoonBinding(@NonNull LinearLayout rootView, @NonNull SunView sunView, @NonNull SunView moonView) {
    this.rootView = rootView;
    this.sunView = sunView;
    this.moonView = moonView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSunMoonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_sun_moon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first child id not found. */
  @NonNull
  public static LayoutSunMoonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // sun_view is checked first, so if both ids are missing the message names sun_view.
      id = R.id.sun_view;
      SunView sunView = ViewBindings.findChildViewById(rootView, id);
      if (sunView == null) {
        break missingId;
      }
      id = R.id.moon_view;
      SunView moonView = ViewBindings.findChildViewById(rootView, id);
      if (moonView == null) {
        break missingId;
      }
      // Reached only with both views found. The root must be a LinearLayout, or this cast throws
      // ClassCastException.
      return new LayoutSunMoonBinding((LinearLayout) rootView, sunView, moonView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
