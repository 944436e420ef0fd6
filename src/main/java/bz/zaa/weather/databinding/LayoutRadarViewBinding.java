/*
 * Binds the radar card layout. inflate builds layout_radar_view and passes its root to bind, which
 * looks up the time label and the image view and stores them with the root in final fields.
 * Callers set the time text and the frame image through those fields and use getRoot to place the
 * card.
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

/** Holds the radar card: the latest frame and its time. */
public final class LayoutRadarViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvRadarTime;

  @NonNull
  public final ImageView ivRadar;

  public LayoutRadarViewBinding(@NonNull LinearLayout rootView, @NonNull TextView tvRadarTime, @NonNull ImageView ivRadar) {
    this.rootView = rootView;
    this.tvRadarTime = tvRadarTime;
    this.ivRadar = ivRadar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRadarViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the card's own root, which is what bind needs. Adding it
    // to the parent happens afterwards.
    View root = inflater.inflate(R.layout.layout_radar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first child id not found. */
  @NonNull
  public static LayoutRadarViewBinding bind(@NonNull View rootView) {
    int id;
    // tv_radar_time is checked before iv_radar, so when both are missing the message names
    // tv_radar_time. id holds the id of whichever lookup failed.
    missingId: {
      id = R.id.tv_radar_time;
      TextView tvRadarTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRadarTime == null) {
        break missingId;
      }
      id = R.id.iv_radar;
      ImageView ivRadar = ViewBindings.findChildViewById(rootView, id);
      if (ivRadar == null) {
        break missingId;
      }
      // Both children were found. The root must be a LinearLayout, or the cast throws
      // ClassCastException.
      return new LayoutRadarViewBinding((LinearLayout) rootView, tvRadarTime, ivRadar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
