/*
 * Gives typed access to the color picker preference row, whose root view is itself the
 * ColorPickerPreference, plus its title and summary texts. bind verifies the required children in
 * order and throws naming the first absent one.
 */
package bz.zaa.weather.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import bz.zaa.weather.preference.colorpicker.ColorPickerPreference;

import pro.caltalio.miweather8.R;

public final class PreferencexColorpickerBinding implements ViewBinding {
  /**
   * Because bind casts the root to ColorPickerPreference, the bound layout's top element must be
   * that class or binding fails with ClassCastException.
   */
  @NonNull
  public final ColorPickerPreference rootView;

  @NonNull
  public final TextView preferenceSummary;

  @NonNull
  public final TextView preferenceTitle;

  public PreferencexColorpickerBinding(@NonNull ColorPickerPreference rootView,
      @NonNull TextView preferenceSummary, @NonNull TextView preferenceTitle) {
    this.rootView = rootView;
    this.preferenceSummary = preferenceSummary;
    this.preferenceTitle = preferenceTitle;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencexColorpickerBinding bind(@NonNull View rootView) {
    // Every required child is looked up in turn; the first missing one is reported below.
    int id;
    // bind checks four ids in this order: preview image, summary, title and layout. A missing
    // preview is therefore reported before a missing title.
    missingId: {
      id = R.id.image_color_preview;
      ImageView imageColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (imageColorPreview == null) {
        break missingId;
      }

      id = R.id.preference_summary;
      TextView preferenceSummary = ViewBindings.findChildViewById(rootView, id);
      if (preferenceSummary == null) {
        break missingId;
      }

      id = R.id.preference_title;
      TextView preferenceTitle = ViewBindings.findChildViewById(rootView, id);
      if (preferenceTitle == null) {
        break missingId;
      }

      id = R.id.preference_title_summary_layout;
      LinearLayout preferenceTitleSummaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (preferenceTitleSummaryLayout == null) {
        break missingId;
      }

      // Summary precedes title, matching the constructor's parameter order.
      return new PreferencexColorpickerBinding((ColorPickerPreference) rootView, preferenceSummary,
          preferenceTitle);
    }
    // id still holds the failing lookup's id, which is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
