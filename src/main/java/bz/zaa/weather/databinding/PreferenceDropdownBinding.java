/*
 * Binds the preference_dropdown layout, whose root is itself a DropDownPreferenceX, to its title
 * and summary TextViews. inflate builds the layout and passes the root to bind, which finds
 * summary and then title by id and constructs the binding. The root is exposed twice, as rootView
 * and as root.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.weather.preference.DropDownPreferenceX;

import pro.caltalio.miweather8.R;

/**
 * Holds a drop-down preference row (preference_dropdown) and its title and summary views.
 */
public final class PreferenceDropdownBinding implements ViewBinding {
  @NonNull
  public final DropDownPreferenceX rootView;

  /**
   * Holds the same object as rootView, set from the same constructor argument. It offers the root
   * under the name root with its DropDownPreferenceX type.
   */
  @NonNull
  public final DropDownPreferenceX root;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  public PreferenceDropdownBinding(@NonNull DropDownPreferenceX rootView, @NonNull TextView summary,
      @NonNull TextView title) {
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
  public static PreferenceDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceDropdownBinding bind(@NonNull View rootView) {
    int id;
    // preference_summary is looked up before preference_title, so when both are missing only the
    // summary id is named.
    missingId: {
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

      // The root must be a DropDownPreferenceX, or this cast throws ClassCastException.
      return new PreferenceDropdownBinding((DropDownPreferenceX) rootView, summary, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
