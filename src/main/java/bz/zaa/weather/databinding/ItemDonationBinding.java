/*
 * Gives typed access to one donation item view: a button, an icon, an amount and a description
 * under a ConstraintLayout root. Inflation goes through bind, which resolves the four children by
 * id and throws if any is missing, so a partial binding never exists.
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

import com.google.android.material.button.MaterialButton;

public final class ItemDonationBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView amountView;

  @NonNull
  public final TextView descView;

  @NonNull
  public final MaterialButton donateButton;

  @NonNull
  public final ImageView iconView;

  public ItemDonationBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton donateButton, @NonNull ImageView iconView,
      @NonNull TextView amountView, @NonNull TextView descView) {
    this.rootView = rootView;
    this.donateButton = donateButton;
    this.iconView = iconView;
    this.amountView = amountView;
    this.descView = descView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDonationBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root, as with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDonationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached, so the parent can only lend layout params; the optional add below is then
    // the single attach point.
    View root = inflater.inflate(R.layout.item_donation, parent, false);
    // Adding requires a non-null parent; with null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ItemDonationBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is button, icon, amount, description, and the value left in id when a lookup
    // fails decides the message; a missing amount_view is reported even if desc_view is also
    // absent.
    missingId: {
      id = R.id.donate_button;
      MaterialButton donateButton = ViewBindings.findChildViewById(rootView, id);
      if (donateButton == null) {
        break missingId;
      }

      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.amount_view;
      TextView amountView = ViewBindings.findChildViewById(rootView, id);
      if (amountView == null) {
        break missingId;
      }

      id = R.id.desc_view;
      TextView descView = ViewBindings.findChildViewById(rootView, id);
      if (descView == null) {
        break missingId;
      }

      return new ItemDonationBinding((ConstraintLayout) rootView, donateButton, iconView, amountView, descView);
    }
    // Builds the message from the resource name of the first missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
