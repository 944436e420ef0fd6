/*
 * Gives typed access to one icon skin item: a nested container, a preview image and a title under
 * a ConstraintLayout root. The inflate overloads end in bind, which requires all three children
 * and throws naming the first absent one.
 */
package bz.zaa.weather.databinding;

import pro.caltalio.miweather8.R;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemIconSkinBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A second ConstraintLayout inside the root, distinct from rootView.
   */
  @NonNull
  public final ConstraintLayout iconContainer;

  @NonNull
  public final ImageView previewView;

  @NonNull
  public final TextView titleView;

  public ItemIconSkinBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout iconContainer, @NonNull ImageView previewView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.iconContainer = iconContainer;
    this.previewView = previewView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIconSkinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIconSkinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached; a given parent supplies layout params only, and attaching is done below
    // on request.
    View root = inflater.inflate(R.layout.item_icon_skin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ItemIconSkinBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run container, preview, title, and the first that returns null breaks out with its
    // id kept for the message; a missing preview_view reports preview_view.
    missingId: {
      id = R.id.icon_container;
      ConstraintLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.preview_view;
      ImageView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a different root type throws ClassCastException.
      return new ItemIconSkinBinding((ConstraintLayout) rootView, iconContainer, previewView, titleView);
    }
    // The message carries the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
