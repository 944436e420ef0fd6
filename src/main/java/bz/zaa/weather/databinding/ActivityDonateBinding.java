/*
 * Wraps the inflated donate layout so the screen can reach its status text and donation list as
 * typed fields instead of repeated lookups. Either inflate overload builds the view tree and hands
 * it to bind, which finds each required child by id and constructs the binding only when both are
 * present. After that the fields never change.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

/**
 * Holds the donate screen (activity_donate): the store status line and the donation rows.
 */
public final class ActivityDonateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDonateStatus;

  @NonNull
  public final RecyclerView rvDonations;

  /**
   * Private, so bind is the only path to an instance, and every field therefore holds a view that
   * was actually found.
   */
  private ActivityDonateBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDonateStatus,
      @NonNull RecyclerView rvDonations) {
    this.rootView = rootView;
    this.tvDonateStatus = tvDonateStatus;
    this.rvDonations = rvDonations;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDonateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDonateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed to inflate even when not attaching, so LayoutInflater builds the root's
    // layout params from it; attaching is then done by hand with addView. When attachToParent is
    // true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_donate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ActivityDonateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_donate_status;
      TextView tvDonateStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDonateStatus == null) {
        break missingId;
      }

      id = R.id.rv_donations;
      RecyclerView rvDonations = ViewBindings.findChildViewById(rootView, id);
      if (rvDonations == null) {
        break missingId;
      }

      return new ActivityDonateBinding((LinearLayout) rootView, tvDonateStatus, rvDonations);
    }
    // id still holds the last id tried, so getResourceName gives the full name of the view that
    // was absent, for example one ending in id/rv_donations when only the list is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
