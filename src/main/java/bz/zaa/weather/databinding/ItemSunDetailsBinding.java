/*
 * Wraps one sun details row, an icon ImageView with name and value TextViews under a root
 * LinearLayout. There is no inflate, so the caller inflates the row and passes its root to bind.
 * bind finds the three children in order and builds the binding, or throws a NullPointerException
 * naming the first id not found.
 */
package bz.zaa.weather.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

/**
 * Holds one sun details row (icon, name, value), rooted at a LinearLayout.
 */
public final class ItemSunDetailsBinding implements ViewBinding {
  /**
   * Public and typed as LinearLayout, while getRoot exposes it only as a View.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivItemIcon;

  @NonNull
  public final TextView tvItemDetailsName;

  @NonNull
  public final TextView tvItemDetailsValue;

  /**
   * Public, so a binding can be made from views found some other way; it stores them with no
   * check.
   */
  public ItemSunDetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivItemIcon,
      @NonNull TextView tvItemDetailsName, @NonNull TextView tvItemDetailsValue) {
    this.rootView = rootView;
    this.ivItemIcon = ivItemIcon;
    this.tvItemDetailsName = tvItemDetailsName;
    this.tvItemDetailsValue = tvItemDetailsValue;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ItemSunDetailsBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break leaves it on the failing one. If iv_item_icon
    // is found but tv_item_details_name is not, the exception names tv_item_details_name and the
    // value view is not searched.
    missingId: {
      id = R.id.iv_item_icon;
      ImageView ivItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivItemIcon == null) {
        break missingId;
      }

      id = R.id.tv_item_details_name;
      TextView tvItemDetailsName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemDetailsName == null) {
        break missingId;
      }

      id = R.id.tv_item_details_value;
      TextView tvItemDetailsValue = ViewBindings.findChildViewById(rootView, id);
      if (tvItemDetailsValue == null) {
        break missingId;
      }

      // The passed root must be a LinearLayout, or this cast throws ClassCastException after all
      // three lookups succeeded.
      return new ItemSunDetailsBinding((LinearLayout) rootView, ivItemIcon, tvItemDetailsName,
          tvItemDetailsValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
