/*
 * Wraps the data order layout so callers reach its card RecyclerView and ad FrameLayout as fields
 * instead of searching by id each time. Both inflate overloads create the layout and hand its root
 * to bind. bind looks up the two children, casts the root to LinearLayout and builds the binding.
 * bind can also be called on a root inflated elsewhere, and a missing child ends it with a
 * NullPointerException.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

/**
 * Holds the data order screen (activity_weather_data_order): the card list and the ad container.
 */
public final class ActivityWeatherDataOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvDataViews;

  @NonNull
  public final FrameLayout adContainer;

  private ActivityWeatherDataOrderBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvDataViews,
      @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    this.rvDataViews = rvDataViews;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWeatherDataOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the new root gets no layout params from a container and is
    // not added to any view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeatherDataOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // This always passes false and attaches by hand, because LayoutInflater returns the parent
    // rather than the new root when asked to attach, and bind needs the root. A non-null parent
    // still supplies the layout params, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_weather_data_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ActivityWeatherDataOrderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_data_views;
      RecyclerView rvDataViews = ViewBindings.findChildViewById(rootView, id);
      if (rvDataViews == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root class throws
      // ClassCastException here.
      return new ActivityWeatherDataOrderBinding((LinearLayout) rootView, rvDataViews, adContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
