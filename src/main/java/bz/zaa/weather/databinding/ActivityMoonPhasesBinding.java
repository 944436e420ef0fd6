/*
 * Binds the moon phase list layout so the screen can reach its RecyclerView and ad frame directly.
 * inflate builds the tree and bind checks both children by id, building the binding only when both
 * are found.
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
 * Holds the moon phases screen: the day list and the ad banner slot (layout activity_moon_phases_list;
 * activity_moon_phases is the Java moon phases screen's).
 */
public final class ActivityMoonPhasesBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvMoonPhaseList;

  @NonNull
  public final FrameLayout adContainer;

  /**
   * Public; it stores the given views without any of the existence checks that bind performs.
   */
  public ActivityMoonPhasesBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvMoonPhaseList, @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    this.rvMoonPhaseList = rvMoonPhaseList;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMoonPhasesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done by hand after inflating with attachToRoot false, so the root still gets
    // the parent's layout params; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_moon_phases_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ActivityMoonPhasesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_moon_phase_list;
      RecyclerView rvMoonPhaseList = ViewBindings.findChildViewById(rootView, id);
      if (rvMoonPhaseList == null) {
        break missingId;
      }

      // ad_container is searched only below this root, so other layouts that use the same id name
      // do not interfere.
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other root type throws ClassCastException here.
      return new ActivityMoonPhasesBinding((LinearLayout) rootView, rvMoonPhaseList, adContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
