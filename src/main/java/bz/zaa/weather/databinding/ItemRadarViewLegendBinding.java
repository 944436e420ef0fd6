/*
 * Gives typed access to one radar legend row: a swatch view and a caption under a LinearLayout
 * root. bind finds both children by id and throws naming the first missing one.
 */
package bz.zaa.weather.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

public final class ItemRadarViewLegendBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Typed as plain View, so the swatch can be any view type; it is the child found under
   * iv_radar_view_legend_icon.
   */
  @NonNull
  public final View previewView;

  @NonNull
  public final TextView titleView;

  public ItemRadarViewLegendBinding(@NonNull LinearLayout rootView, @NonNull View previewView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.previewView = previewView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRadarViewLegendBinding bind(@NonNull View rootView) {
    // Every required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.iv_radar_view_legend_icon;
      View ivRadarViewLegendIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRadarViewLegendIcon == null) {
        break missingId;
      }

      id = R.id.tv_radar_view_legend_text;
      TextView tvRadarViewLegendText = ViewBindings.findChildViewById(rootView, id);
      if (tvRadarViewLegendText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root type throws ClassCastException.
      return new ItemRadarViewLegendBinding((LinearLayout) rootView, ivRadarViewLegendIcon,
          tvRadarViewLegendText);
    }
    // id holds whichever lookup failed first, so the icon id is reported when both children are
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
