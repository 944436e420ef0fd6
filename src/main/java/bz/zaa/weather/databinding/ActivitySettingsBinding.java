/*
 * Binds the activity_settings2 layout, giving the settings screen typed access to its six dropdown
 * preference rows, four switches, five row layouts, the preferences frame and the ad frame.
 * inflate builds the view tree and calls bind, which resolves every child by id in a fixed order.
 * Dropdown rows are found as plain views and wrapped in nested PreferenceDropdownBinding objects.
 * Because the constructor is private, bind is the only place instances are created, so every field
 * refers to a view that was found.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

/**
 * Holds the settings screen (activity_settings2): its rows, the preferences container and the ad
 * container.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Private; getRoot exposes it, typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final FrameLayout settingsContainer;

  /**
   * Each key field is a nested binding over one dropdown row, made by
   * PreferenceDropdownBinding.bind from the row view found under the matching key_ id.
   */
  @NonNull
  public final PreferenceDropdownBinding keyWidgetsLocation;

  @NonNull
  public final PreferenceDropdownBinding keyAppLanguage;

  @NonNull
  public final PreferenceDropdownBinding keyPressureLevel;

  @NonNull
  public final PreferenceDropdownBinding keyCitySearchSource;

  @NonNull
  public final PreferenceDropdownBinding keyAutoUpdateInterval;

  @NonNull
  public final PreferenceDropdownBinding keyCacheMinutes;

  /**
   * The four switches are bound directly as SwitchCompat; the lookup's generic return type is
   * inferred from the local variable, so a view of another class under that id fails with
   * ClassCastException at the assignment.
   */
  @NonNull
  public final SwitchCompat switchNotification;

  @NonNull
  public final SwitchCompat switchFeelslike;

  @NonNull
  public final SwitchCompat switchAutoUpdate;

  @NonNull
  public final SwitchCompat switchWifiOnly;

  /**
   * The row fields are the LinearLayout rows themselves, not nested bindings.
   */
  @NonNull
  public final LinearLayout rowDkma;

  @NonNull
  public final LinearLayout rowThemes;

  @NonNull
  public final LinearLayout rowProvidersInfo;

  @NonNull
  public final LinearLayout rowDataOrder;

  @NonNull
  public final LinearLayout rowFeedback;

  /**
   * Takes all seventeen children plus the root, in the same order bind finds them.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adContainer, @NonNull FrameLayout settingsContainer, @NonNull PreferenceDropdownBinding keyWidgetsLocation, @NonNull PreferenceDropdownBinding keyAppLanguage, @NonNull PreferenceDropdownBinding keyPressureLevel, @NonNull PreferenceDropdownBinding keyCitySearchSource, @NonNull PreferenceDropdownBinding keyAutoUpdateInterval, @NonNull PreferenceDropdownBinding keyCacheMinutes, @NonNull SwitchCompat switchNotification, @NonNull SwitchCompat switchFeelslike, @NonNull SwitchCompat switchAutoUpdate, @NonNull SwitchCompat switchWifiOnly, @NonNull LinearLayout rowDkma, @NonNull LinearLayout rowThemes, @NonNull LinearLayout rowProvidersInfo, @NonNull LinearLayout rowDataOrder, @NonNull LinearLayout rowFeedback) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.settingsContainer = settingsContainer;
    this.keyWidgetsLocation = keyWidgetsLocation;
    this.keyAppLanguage = keyAppLanguage;
    this.keyPressureLevel = keyPressureLevel;
    this.keyCitySearchSource = keyCitySearchSource;
    this.keyAutoUpdateInterval = keyAutoUpdateInterval;
    this.keyCacheMinutes = keyCacheMinutes;
    this.switchNotification = switchNotification;
    this.switchFeelslike = switchFeelslike;
    this.switchAutoUpdate = switchAutoUpdate;
    this.switchWifiOnly = switchWifiOnly;
    this.rowDkma = rowDkma;
    this.rowThemes = rowThemes;
    this.rowProvidersInfo = rowProvidersInfo;
    this.rowDataOrder = rowDataOrder;
    this.rowFeedback = rowFeedback;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still given to inflate so the layout params match it, while attaching is left
    // to addView; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out to the throw below, with id still set to the id
    // just tried.
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.settings_container;
      FrameLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.key_widgets_location;
      // Looked up as a View and null-checked before the nested bind, so a missing dropdown row is
      // reported under its own key_ id.
      View keyWidgetsLocationView = ViewBindings.findChildViewById(rootView, id);
      if (keyWidgetsLocationView == null) {
        break missingId;
      }
      // Anything the nested bind throws is not caught here and propagates as is.
      PreferenceDropdownBinding keyWidgetsLocation = PreferenceDropdownBinding.bind(keyWidgetsLocationView);

      id = R.id.key_app_language;
      View keyAppLanguageView = ViewBindings.findChildViewById(rootView, id);
      if (keyAppLanguageView == null) {
        break missingId;
      }
      PreferenceDropdownBinding keyAppLanguage = PreferenceDropdownBinding.bind(keyAppLanguageView);

      id = R.id.key_pressure_level;
      View keyPressureLevelView = ViewBindings.findChildViewById(rootView, id);
      if (keyPressureLevelView == null) {
        break missingId;
      }
      PreferenceDropdownBinding keyPressureLevel = PreferenceDropdownBinding.bind(keyPressureLevelView);

      id = R.id.key_city_search_source;
      View keyCitySearchSourceView = ViewBindings.findChildViewById(rootView, id);
      if (keyCitySearchSourceView == null) {
        break missingId;
      }
      PreferenceDropdownBinding keyCitySearchSource = PreferenceDropdownBinding.bind(keyCitySearchSourceView);

      id = R.id.key_auto_update_interval;
      View keyAutoUpdateIntervalView = ViewBindings.findChildViewById(rootView, id);
      if (keyAutoUpdateIntervalView == null) {
        break missingId;
      }
      PreferenceDropdownBinding keyAutoUpdateInterval = PreferenceDropdownBinding.bind(keyAutoUpdateIntervalView);

      id = R.id.key_cache_minutes;
      View keyCacheMinutesView = ViewBindings.findChildViewById(rootView, id);
      if (keyCacheMinutesView == null) {
        break missingId;
      }
      PreferenceDropdownBinding keyCacheMinutes = PreferenceDropdownBinding.bind(keyCacheMinutesView);

      // Switch lookups begin only after all six dropdowns are bound, so a missing switch is
      // reported only when every dropdown row was present.
      id = R.id.switch_notification;
      SwitchCompat switchNotification = ViewBindings.findChildViewById(rootView, id);
      if (switchNotification == null) {
        break missingId;
      }

      id = R.id.switch_feelslike;
      SwitchCompat switchFeelslike = ViewBindings.findChildViewById(rootView, id);
      if (switchFeelslike == null) {
        break missingId;
      }

      id = R.id.switch_auto_update;
      SwitchCompat switchAutoUpdate = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoUpdate == null) {
        break missingId;
      }

      id = R.id.switch_wifi_only;
      SwitchCompat switchWifiOnly = ViewBindings.findChildViewById(rootView, id);
      if (switchWifiOnly == null) {
        break missingId;
      }

      id = R.id.row_dkma;
      LinearLayout rowDkma = ViewBindings.findChildViewById(rootView, id);
      if (rowDkma == null) {
        break missingId;
      }

      id = R.id.row_themes;
      LinearLayout rowThemes = ViewBindings.findChildViewById(rootView, id);
      if (rowThemes == null) {
        break missingId;
      }

      id = R.id.row_providers_info;
      LinearLayout rowProvidersInfo = ViewBindings.findChildViewById(rootView, id);
      if (rowProvidersInfo == null) {
        break missingId;
      }

      id = R.id.row_data_order;
      LinearLayout rowDataOrder = ViewBindings.findChildViewById(rootView, id);
      if (rowDataOrder == null) {
        break missingId;
      }

      // row_feedback is the last lookup; reaching the return means all seventeen children were
      // found.
      id = R.id.row_feedback;
      LinearLayout rowFeedback = ViewBindings.findChildViewById(rootView, id);
      if (rowFeedback == null) {
        break missingId;
      }

      // The root is cast to LinearLayout without a check; a different root type throws
      // ClassCastException here.
      return new ActivitySettingsBinding((LinearLayout) rootView, adContainer, settingsContainer, keyWidgetsLocation, keyAppLanguage, keyPressureLevel, keyCitySearchSource, keyAutoUpdateInterval, keyCacheMinutes, switchNotification, switchFeelslike, switchAutoUpdate, switchWifiOnly, rowDkma, rowThemes, rowProvidersInfo, rowDataOrder, rowFeedback);
    }
    // For example, with row_themes absent the message ends with id/row_themes, since id was set to
    // R.id.row_themes just before that lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
