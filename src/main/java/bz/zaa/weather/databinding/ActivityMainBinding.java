/*
 * Gives the home screen typed access to its effect layer, tab bar, add and settings buttons and
 * page pager once the activity_main layout is inflated. inflate builds the tree and calls bind,
 * which looks up the five children in a fixed order and throws on the first one absent. The
 * constructor then stores each of three views twice, once under its main field and once under an
 * alias, so both names always refer to the same object.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import app.weather.lib.specialeffects.SpecialEffectsView;
import bz.zaa.weather.view.WeatherTabBar;
import pro.caltalio.miweather8.R;

/** Holds home: the weather effect behind everything, the top bar (page dots, add and menu buttons) and the pager of weather pages. */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final SpecialEffectsView svEffect;

  @NonNull
  public final WeatherTabBar tabLayout;

  @NonNull
  public final ImageView ivAddCity;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ViewPager2 viewPager;

  /** The same views under the other names the home code uses. */
  @NonNull
  public final ImageView add;

  @NonNull
  public final ViewPager2 viewpager;

  @NonNull
  public final WeatherTabBar tabBar;

  /**
   * Public, so code can also build a binding from views it already holds, skipping bind's lookup;
   * add, viewpager and tabBar are assigned from the same arguments as ivAddCity, viewPager and
   * tabLayout.
   */
  public ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull SpecialEffectsView svEffect, @NonNull WeatherTabBar tabLayout, @NonNull ImageView ivAddCity, @NonNull ImageView ivSetting, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.svEffect = svEffect;
    this.tabLayout = tabLayout;
    this.ivAddCity = ivAddCity;
    this.ivSetting = ivSetting;
    this.viewPager = viewPager;
    this.add = ivAddCity;
    this.viewpager = viewPager;
    this.tabBar = tabLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false lets the parent supply layout params;
    // parent must be non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first child id not found. */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order and stop at the first null, so with both sv_effect and view_pager
    // absent the exception names sv_effect.
    missingId: {
      id = R.id.sv_effect;
      SpecialEffectsView svEffect = ViewBindings.findChildViewById(rootView, id);
      if (svEffect == null) {
        break missingId;
      }
      id = R.id.tab_layout;
      WeatherTabBar tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }
      id = R.id.iv_add_city;
      ImageView ivAddCity = ViewBindings.findChildViewById(rootView, id);
      if (ivAddCity == null) {
        break missingId;
      }
      id = R.id.iv_setting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }
      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }
      // The cast assumes the layout's root is a FrameLayout; any other root type fails here with
      // ClassCastException.
      return new ActivityMainBinding((FrameLayout) rootView, svEffect, tabLayout, ivAddCity, ivSetting, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
