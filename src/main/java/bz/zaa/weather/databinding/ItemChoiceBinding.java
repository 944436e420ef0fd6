/*
 * Wraps one row of a chooser layout: an icon, a title and a radio button under a root
 * LinearLayout. Only inflate exists. It finds the children with findViewById on the inflated root
 * instead of through a bind method, so a root inflated elsewhere cannot be wrapped.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import pro.caltalio.miweather8.R;

/**
 * Holds one row of the app and font choosers (item_choice): icon, title and radio button.
 */
public final class ItemChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final RadioButton radioButton;

  private ItemChoiceBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemIcon,
      @NonNull TextView itemTitle, @NonNull RadioButton radioButton) {
    this.rootView = rootView;
    this.itemIcon = itemIcon;
    this.itemTitle = itemTitle;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, then adds the root by hand when asked, so the children below are looked
    // up on the row itself.
    View root = inflater.inflate(R.layout.item_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root must be a LinearLayout for the cast. The three children are found by
    // View.findViewById and passed in constructor order, with no missing-id check and no exception
    // naming an id.
    return new ItemChoiceBinding((LinearLayout) root, root.findViewById(R.id.item_icon),
        root.findViewById(R.id.item_title), root.findViewById(R.id.radio_button));
  }
}
