/*
 * Gives typed access to one moon details row: an icon, a title, a value and a unit under a
 * LinearLayout root. Each view is reachable under two field names, and the second set holds the
 * very same objects. bind finds the children by id and throws naming the first one absent.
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

public final class ItemMoonDetailsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Receives the icon found under iv_moon_details_icon.
   */
  @NonNull
  public final ImageView imageValue;

  @NonNull
  public final TextView tvMoonDetailsTitle;

  @NonNull
  public final TextView tvMoonDetailsValue;

  @NonNull
  public final TextView tvMoonDetailsValueUnit;

  /** The same views under the names MoonInfoActivity uses. */
  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvTitle, tvValue, tvUnit;

  public ItemMoonDetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageValue,
      @NonNull TextView tvMoonDetailsTitle, @NonNull TextView tvMoonDetailsValue,
      @NonNull TextView tvMoonDetailsValueUnit) {
    this.rootView = rootView;
    this.imageValue = imageValue;
    this.tvMoonDetailsTitle = tvMoonDetailsTitle;
    this.tvMoonDetailsValue = tvMoonDetailsValue;
    this.tvMoonDetailsValueUnit = tvMoonDetailsValueUnit;
    // Alias fields share instances with the fields above, so ivIcon == imageValue and tvUnit ==
    // tvMoonDetailsValueUnit; setting text through either name changes one view.
    this.ivIcon = imageValue;
    this.tvTitle = tvMoonDetailsTitle;
    this.tvValue = tvMoonDetailsValue;
    this.tvUnit = tvMoonDetailsValueUnit;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMoonDetailsBinding bind(@NonNull View rootView) {
    // Every required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.iv_moon_details_icon;
      ImageView ivMoonDetailsIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMoonDetailsIcon == null) {
        break missingId;
      }

      id = R.id.iv_moon_details_left;
      ImageView ivMoonDetailsLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivMoonDetailsLeft == null) {
        break missingId;
      }

      id = R.id.tv_moon_details_title;
      TextView tvMoonDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMoonDetailsTitle == null) {
        break missingId;
      }

      id = R.id.tv_moon_details_value;
      TextView tvMoonDetailsValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMoonDetailsValue == null) {
        break missingId;
      }

      id = R.id.tv_moon_details_value_unit;
      TextView tvMoonDetailsValueUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvMoonDetailsValueUnit == null) {
        break missingId;
      }

      // rootView must be a LinearLayout or the cast throws ClassCastException; the four kept views
      // go in as icon, title, value, unit.
      return new ItemMoonDetailsBinding((LinearLayout) rootView, ivMoonDetailsIcon,
          tvMoonDetailsTitle, tvMoonDetailsValue, tvMoonDetailsValueUnit);
    }
    // Reached only through a break, with id naming the first absent child, such as
    // R.id.tv_moon_details_value when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
