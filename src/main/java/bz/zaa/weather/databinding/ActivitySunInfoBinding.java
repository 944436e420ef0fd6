/*
 * Groups the sun info screen's root, ad frame, eight detail row bindings, eclipse section and
 * title into one object. Instances come only from the public constructor, which takes views the
 * caller has already found and stores them without checks.
 */
package bz.zaa.weather.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the sun info screen's views; SunInfoActivity looks them up itself. The ad banner goes in
 * [container], also named adContainer.
 */
public final class ActivitySunInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * Not a separate view: the constructor sets it to the same object as container, so either name
   * reaches the one frame.
   */
  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ItemSunDetailsBinding item1, item2, item3, item4, item5, item6, item7, item8;

  @NonNull
  public final LinearLayout layoutEclipseInfo;

  @NonNull
  public final TextView tvSunEclipseDate;

  @NonNull
  public final TextView tvSunEclipseType;

  @NonNull
  public final TextView tvSunTitleInfo;

  /**
   * There is no adContainer parameter; that field is derived from container. Arguments are stored
   * as given, with no check that they belong to rootView.
   */
  public ActivitySunInfoBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout container,
      @NonNull ItemSunDetailsBinding item1, @NonNull ItemSunDetailsBinding item2,
      @NonNull ItemSunDetailsBinding item3, @NonNull ItemSunDetailsBinding item4,
      @NonNull ItemSunDetailsBinding item5, @NonNull ItemSunDetailsBinding item6,
      @NonNull ItemSunDetailsBinding item7, @NonNull ItemSunDetailsBinding item8,
      @NonNull LinearLayout layoutEclipseInfo, @NonNull TextView tvSunEclipseDate,
      @NonNull TextView tvSunEclipseType, @NonNull TextView tvSunTitleInfo) {
    this.rootView = rootView;
    this.container = container;
    this.adContainer = container;
    this.item1 = item1;
    this.item2 = item2;
    this.item3 = item3;
    this.item4 = item4;
    this.item5 = item5;
    this.item6 = item6;
    this.item7 = item7;
    this.item8 = item8;
    this.layoutEclipseInfo = layoutEclipseInfo;
    this.tvSunEclipseDate = tvSunEclipseDate;
    this.tvSunEclipseType = tvSunEclipseType;
    this.tvSunTitleInfo = tvSunTitleInfo;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
