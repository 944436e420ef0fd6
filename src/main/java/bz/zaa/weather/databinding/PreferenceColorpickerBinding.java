/*
 * Binds a ColorPickerPreference row to the child views its layout must contain. The static bind
 * method looks up three children by ID in a fixed order and builds the binding only if all of them
 * are found. Otherwise it throws a NullPointerException that names the first missing ID. The root
 * and rootView fields refer to the same object.
 */
package bz.zaa.weather.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import bz.zaa.weather.preference.colorpicker.ColorPickerPreference;

import pro.caltalio.miweather8.R;

public final class PreferenceColorpickerBinding implements ViewBinding {
  @NonNull
  public final ColorPickerPreference rootView;

  @NonNull
  public final ColorPickerPreference root;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  public PreferenceColorpickerBinding(@NonNull ColorPickerPreference rootView,
      @NonNull ImageView imageColorPreview, @NonNull TextView summary, @NonNull TextView title) {
    this.rootView = rootView;
    this.root = rootView;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceColorpickerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the ID that failed,
    // so the message after the block names the first missing child; on success the method returns
    // from inside the block.
    missingId: {
      id = R.id.image_color_preview;
      ImageView imageColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (imageColorPreview == null) {
        break missingId;
      }

      id = R.id.preference_summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.preference_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast expects the root to be a ColorPickerPreference; any other view type throws
      // ClassCastException here.
      return new PreferenceColorpickerBinding((ColorPickerPreference) rootView, imageColorPreview,
          summary, title);
    }
    // getResourceName turns the numeric ID into its readable resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
