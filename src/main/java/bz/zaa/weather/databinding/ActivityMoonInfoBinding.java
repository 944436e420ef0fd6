/*
 * Binds the moon info layout to typed fields: title and subtitle text, the moon image, an eclipse
 * section with date and type, eight detail rows and an ad frame. inflate builds the tree and bind
 * resolves each child by id in declaration order. The eight detail rows are found as plain views
 * and each is handed to ItemMoonDetailsBinding.bind, so this binding holds eight nested bindings.
 * Any child not found stops bind with an exception naming that id.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

/**
 * Holds the moon info screen: header, drawn disc, eclipse block, eight detail rows and the ad slot.
 */
public final class ActivityMoonInfoBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvMoonTitleInfo;

  @NonNull
  public final TextView tvMoonSubtitleInfo;

  @NonNull
  public final ImageView ivMoonView;

  @NonNull
  public final LinearLayout layoutEclipseInfo;

  @NonNull
  public final TextView tvMoonEclipseDate;

  @NonNull
  public final TextView tvMoonEclipseType;

  /**
   * item1 to item8 are separate nested bindings, one for each row view found under item_1 to
   * item_8.
   */
  @NonNull
  public final ItemMoonDetailsBinding item1;

  @NonNull
  public final ItemMoonDetailsBinding item2;

  @NonNull
  public final ItemMoonDetailsBinding item3;

  @NonNull
  public final ItemMoonDetailsBinding item4;

  @NonNull
  public final ItemMoonDetailsBinding item5;

  @NonNull
  public final ItemMoonDetailsBinding item6;

  @NonNull
  public final ItemMoonDetailsBinding item7;

  @NonNull
  public final ItemMoonDetailsBinding item8;

  @NonNull
  public final FrameLayout adContainer;

  /**
   * Public, so code can assemble a binding from existing views; unlike bind it checks nothing and
   * simply stores what it is given.
   */
  public ActivityMoonInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvMoonTitleInfo,
      @NonNull TextView tvMoonSubtitleInfo,
      @NonNull ImageView ivMoonView,
      @NonNull LinearLayout layoutEclipseInfo,
      @NonNull TextView tvMoonEclipseDate,
      @NonNull TextView tvMoonEclipseType,
      @NonNull ItemMoonDetailsBinding item1,
      @NonNull ItemMoonDetailsBinding item2,
      @NonNull ItemMoonDetailsBinding item3,
      @NonNull ItemMoonDetailsBinding item4,
      @NonNull ItemMoonDetailsBinding item5,
      @NonNull ItemMoonDetailsBinding item6,
      @NonNull ItemMoonDetailsBinding item7,
      @NonNull ItemMoonDetailsBinding item8,
      @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    this.tvMoonTitleInfo = tvMoonTitleInfo;
    this.tvMoonSubtitleInfo = tvMoonSubtitleInfo;
    this.ivMoonView = ivMoonView;
    this.layoutEclipseInfo = layoutEclipseInfo;
    this.tvMoonEclipseDate = tvMoonEclipseDate;
    this.tvMoonEclipseType = tvMoonEclipseType;
    this.item1 = item1;
    this.item2 = item2;
    this.item3 = item3;
    this.item4 = item4;
    this.item5 = item5;
    this.item6 = item6;
    this.item7 = item7;
    this.item8 = item8;
    this.adContainer = adContainer;
  }

  /**
   * Declared to return View although the stored root is a LinearLayout; callers that need
   * LinearLayout methods can read the public rootView field instead.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMoonInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and never attaches, so LayoutInflater has no parent to build the root's
    // layout params from, and the caller must place getRoot() in a container itself, for instance
    // through setContentView.
    return bind(inflater.inflate(R.layout.activity_moon_info, null, false));
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ActivityMoonInfoBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so that, after a break, it still names the view that was
    // missing.
    missingId: {
      id = R.id.tv_moon_title_info;
      TextView tvMoonTitleInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMoonTitleInfo == null) {
        break missingId;
      }

      id = R.id.tv_moon_subtitle_info;
      TextView tvMoonSubtitleInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMoonSubtitleInfo == null) {
        break missingId;
      }

      id = R.id.iv_moon_view;
      ImageView ivMoonView = ViewBindings.findChildViewById(rootView, id);
      if (ivMoonView == null) {
        break missingId;
      }

      id = R.id.layout_eclipse_info;
      LinearLayout layoutEclipseInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutEclipseInfo == null) {
        break missingId;
      }

      id = R.id.tv_moon_eclipse_date;
      TextView tvMoonEclipseDate = ViewBindings.findChildViewById(rootView, id);
      if (tvMoonEclipseDate == null) {
        break missingId;
      }

      id = R.id.tv_moon_eclipse_type;
      TextView tvMoonEclipseType = ViewBindings.findChildViewById(rootView, id);
      if (tvMoonEclipseType == null) {
        break missingId;
      }

      id = R.id.item_1;
      // Each detail row is looked up as a plain View first, so a missing row is reported here
      // under its own id before ItemMoonDetailsBinding.bind is asked to read inside it.
      View item1View = ViewBindings.findChildViewById(rootView, id);
      if (item1View == null) {
        break missingId;
      }
      // The nested bind works on this row view alone; anything it throws is not caught here and
      // leaves this method directly.
      ItemMoonDetailsBinding item1 = ItemMoonDetailsBinding.bind(item1View);

      id = R.id.item_2;
      View item2View = ViewBindings.findChildViewById(rootView, id);
      if (item2View == null) {
        break missingId;
      }
      ItemMoonDetailsBinding item2 = ItemMoonDetailsBinding.bind(item2View);

      id = R.id.item_3;
      View item3View = ViewBindings.findChildViewById(rootView, id);
      if (item3View == null) {
        break missingId;
      }
      ItemMoonDetailsBinding item3 = ItemMoonDetailsBinding.bind(item3View);

      id = R.id.item_4;
      View item4View = ViewBindings.findChildViewById(rootView, id);
      if (item4View == null) {
        break missingId;
      }
      ItemMoonDetailsBinding item4 = ItemMoonDetailsBinding.bind(item4View);

      id = R.id.item_5;
      View item5View = ViewBindings.findChildViewById(rootView, id);
      if (item5View == null) {
        break missingId;
      }
      ItemMoonDetailsBinding item5 = ItemMoonDetailsBinding.bind(item5View);

      id = R.id.item_6;
      View item6View = ViewBindings.findChildViewById(rootView, id);
      if (item6View == null) {
        break missingId;
      }
      ItemMoonDetailsBinding item6 = ItemMoonDetailsBinding.bind(item6View);

      id = R.id.item_7;
      View item7View = ViewBindings.findChildViewById(rootView, id);
      if (item7View == null) {
        break missingId;
      }
      ItemMoonDetailsBinding item7 = ItemMoonDetailsBinding.bind(item7View);

      id = R.id.item_8;
      View item8View = ViewBindings.findChildViewById(rootView, id);
      if (item8View == null) {
        break missingId;
      }
      ItemMoonDetailsBinding item8 = ItemMoonDetailsBinding.bind(item8View);

      // ad_container is resolved last, so it is reported missing only when every earlier child,
      // including all eight rows, was found.
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout without a check; a different root type raises
      // ClassCastException.
      return new ActivityMoonInfoBinding((LinearLayout) rootView, tvMoonTitleInfo, tvMoonSubtitleInfo, ivMoonView, layoutEclipseInfo, tvMoonEclipseDate, tvMoonEclipseType, item1, item2, item3, item4, item5, item6, item7, item8, adContainer);
    }
    // getResourceName turns the saved id into its full resource name for the message, such as one
    // ending in id/item_5 when the fifth row is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
