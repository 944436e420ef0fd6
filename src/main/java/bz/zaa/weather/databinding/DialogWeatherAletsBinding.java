/*
 * Holds typed references to the weather alerts dialog views: root layout, close and ok buttons,
 * alert list and title. Instances come only from the constructor, so whoever finds the views must
 * pass them in the order close, ok, list, title.
 */
package bz.zaa.weather.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class DialogWeatherAletsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final RecyclerView listAlerts;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TextView titleView;

  public DialogWeatherAletsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button closeButton, @NonNull Button okButton, @NonNull RecyclerView listAlerts,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.okButton = okButton;
    this.listAlerts = listAlerts;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
