/*
 * Binds the about layout's root and its six child views into final fields, so callers reach them
 * without their own lookups. Either inflate overload inflates activity_about2 and passes the root
 * to bind, which checks each id in a fixed order and calls the private constructor only when every
 * view is found. Because the constructor is private, bind is the only way to get an instance.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

/**
 * Holds the about screen (activity_about2); container takes the banner.
 */
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final LinearLayout rowTranslators;

  @NonNull
  public final LinearLayout rowChangelog;

  @NonNull
  public final LinearLayout rowContact;

  @NonNull
  public final FrameLayout container;

  private ActivityAboutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvAppName,
      @NonNull TextView tvVersion,
      @NonNull LinearLayout rowTranslators,
      @NonNull LinearLayout rowChangelog,
      @NonNull LinearLayout rowContact,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.tvAppName = tvAppName;
    this.tvVersion = tvVersion;
    this.rowTranslators = rowTranslators;
    this.rowChangelog = rowChangelog;
    this.rowContact = rowContact;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout parameters from a parent and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attachToParent false and adds the root by hand, so bind receives the
    // layout's own root rather than the parent; a true flag with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_about2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before binding, so if bind throws, the root stays added to the parent.
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so after a break it still holds the id that failed.
    int id;
    missingId: {
      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.row_translators;
      LinearLayout rowTranslators = ViewBindings.findChildViewById(rootView, id);
      if (rowTranslators == null) {
        break missingId;
      }

      id = R.id.row_changelog;
      LinearLayout rowChangelog = ViewBindings.findChildViewById(rootView, id);
      if (rowChangelog == null) {
        break missingId;
      }

      id = R.id.row_contact;
      LinearLayout rowContact = ViewBindings.findChildViewById(rootView, id);
      if (rowContact == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new ActivityAboutBinding((LinearLayout) rootView, tvAppName, tvVersion, rowTranslators, rowChangelog, rowContact, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
