/*
 * Binds the widget configure layout's root and its child views into final fields, so a screen can
 * read and wire them without its own lookups. Both inflate overloads inflate
 * activity_configure_widget and pass the root to bind, which checks each id in a fixed order and
 * calls the private constructor only once every view is found. Included preference rows are found
 * as plain views and wrapped in their own binding classes, so callers reach a row's inner views
 * through fields such as cityName or textsize1. After the numbered fields are set, the constructor
 * points the named alias fields at the same switch and subtitle views.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pro.caltalio.miweather8.R;

/**
 * Holds the widget configure screen (activity_configure_widget): the preview, the option rows and
 * the included preference rows. The dialogs' listeners name some views by what they show
 * (toggleSwitch, clockFont, clockClickApp, ...); those fields hold the same views.
 */
public final class ActivityConfigureWidgetBinding implements ViewBinding {
  /**
   * The layout's root, cast in bind and returned by getRoot; it is never looked up because it is
   * the view bind was given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout appwidgetHostview;

  @NonNull
  public final ImageView appwidgetWallpaper;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LinearLayout category0;

  /**
   * A nested binding for an included row, made by PreferenceDropdownBinding.bind on that row's
   * root; the other Preference*Binding fields below are built the same way.
   */
  @NonNull
  public final PreferenceDropdownBinding cityName;

  @NonNull
  public final LinearLayout keyDontkillmyapp;

  @NonNull
  public final SwitchCompat switch1;

  @NonNull
  public final SwitchCompat switch2;

  @NonNull
  public final SwitchCompat switch3;

  /**
   * A FrameLayout, unlike switchLayout2 and switchLayout3, which are LinearLayouts; each declared
   * type must match the element in the layout.
   */
  @NonNull
  public final FrameLayout switchLayout1;

  @NonNull
  public final LinearLayout switchLayout2;

  @NonNull
  public final LinearLayout switchLayout3;

  /**
   * The nine colour rows all use PreferenceColorpickerBinding, and each one is bound on its own,
   * so each field reaches only its own row.
   */
  @NonNull
  public final PreferenceColorpickerBinding colorpicker1;

  @NonNull
  public final PreferenceColorpickerBinding colorpickerClock;

  @NonNull
  public final PreferenceColorpickerBinding colorpickerDate;

  @NonNull
  public final PreferenceColorpickerBinding colorpickerCityName;

  @NonNull
  public final PreferenceColorpickerBinding colorpickerTempCurrent;

  @NonNull
  public final PreferenceColorpickerBinding colorpickerCurrentCond;

  @NonNull
  public final PreferenceColorpickerBinding colorpickerTempForecast;

  @NonNull
  public final PreferenceColorpickerBinding colorpickerForecastTime;

  @NonNull
  public final PreferenceColorpickerBinding colorpickerOtherData;

  /**
   * Each fontN row pairs with the fontNSubtitle TextView that follows it; the row and its subtitle
   * are separate lookups from the root, not one nested in the other.
   */
  @NonNull
  public final LinearLayout font1;

  @NonNull
  public final TextView font1Subtitle;

  @NonNull
  public final LinearLayout font2;

  @NonNull
  public final TextView font2Subtitle;

  @NonNull
  public final LinearLayout font3;

  @NonNull
  public final TextView font3Subtitle;

  @NonNull
  public final LinearLayout font4;

  @NonNull
  public final TextView font4Subtitle;

  @NonNull
  public final LinearLayout font5;

  @NonNull
  public final TextView font5Subtitle;

  @NonNull
  public final LinearLayout font6;

  @NonNull
  public final TextView font6Subtitle;

  @NonNull
  public final LinearLayout font7;

  @NonNull
  public final TextView font7Subtitle;

  @NonNull
  public final LinearLayout font8;

  @NonNull
  public final TextView font8Subtitle;

  /**
   * Eight text size steppers; iconsize1 and iconsize2 below use the same PreferenceStepperBinding
   * row type.
   */
  @NonNull
  public final PreferenceStepperBinding textsize1;

  @NonNull
  public final PreferenceStepperBinding textsize2;

  @NonNull
  public final PreferenceStepperBinding textsize3;

  @NonNull
  public final PreferenceStepperBinding textsize4;

  @NonNull
  public final PreferenceStepperBinding textsize5;

  @NonNull
  public final PreferenceStepperBinding textsize6;

  @NonNull
  public final PreferenceStepperBinding textsize7;

  @NonNull
  public final PreferenceStepperBinding textsize8;

  @NonNull
  public final PreferenceStepperBinding iconsize1;

  @NonNull
  public final PreferenceStepperBinding iconsize2;

  /**
   * Two more dropdown rows, of the same type as cityName.
   */
  @NonNull
  public final PreferenceDropdownBinding dateFormat;

  @NonNull
  public final PreferenceDropdownBinding forecastDataType;

  /**
   * The click rows follow the font pattern: a container and its subtitle TextView as separate
   * fields.
   */
  @NonNull
  public final LinearLayout click1;

  @NonNull
  public final TextView click1Subtitle;

  @NonNull
  public final LinearLayout click2;

  @NonNull
  public final TextView click2Subtitle;

  @NonNull
  public final LinearLayout click3;

  @NonNull
  public final TextView click3Subtitle;

  @NonNull
  public final LinearLayout click4;

  @NonNull
  public final TextView click4Subtitle;

  /**
   * The same object as switch1, set in the constructor; it has no lookup of its own.
   */
  @NonNull
  public final SwitchCompat toggleSwitch;

  /**
   * The same object as switch2.
   */
  @NonNull
  public final SwitchCompat optionSwitch;

  /**
   * The same object as switch3.
   */
  @NonNull
  public final SwitchCompat extraSwitch;

  /**
   * The same object as font1Subtitle; dateFont through otherDataFont match font2Subtitle through
   * font8Subtitle in order.
   */
  @NonNull
  public final TextView clockFont;

  @NonNull
  public final TextView dateFont;

  @NonNull
  public final TextView cityNameFont;

  @NonNull
  public final TextView tempFont;

  @NonNull
  public final TextView weatherDescriptionFont;

  @NonNull
  public final TextView forecastTempFont;

  @NonNull
  public final TextView forecastTimeFont;

  @NonNull
  public final TextView otherDataFont;

  /**
   * The same object as click1Subtitle; dateClickApp, weatherIconClickApp and tempClickApp match
   * click2Subtitle through click4Subtitle.
   */
  @NonNull
  public final TextView clockClickApp;

  @NonNull
  public final TextView dateClickApp;

  @NonNull
  public final TextView weatherIconClickApp;

  @NonNull
  public final TextView tempClickApp;

  /**
   * Takes only the numbered views; the alias fields have no parameters and are filled from these.
   * The arguments in bind's return must follow this list exactly, because neighbouring parameters
   * often share a type, so a swap would still compile and bind the wrong view.
   */
  private ActivityConfigureWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout appwidgetHostview,
      @NonNull ImageView appwidgetWallpaper,
      @NonNull Button btnCancel,
      @NonNull Button btnConfirm,
      @NonNull LinearLayout category0,
      @NonNull PreferenceDropdownBinding cityName,
      @NonNull LinearLayout keyDontkillmyapp,
      @NonNull SwitchCompat switch1,
      @NonNull SwitchCompat switch2,
      @NonNull SwitchCompat switch3,
      @NonNull FrameLayout switchLayout1,
      @NonNull LinearLayout switchLayout2,
      @NonNull LinearLayout switchLayout3,
      @NonNull PreferenceColorpickerBinding colorpicker1,
      @NonNull PreferenceColorpickerBinding colorpickerClock,
      @NonNull PreferenceColorpickerBinding colorpickerDate,
      @NonNull PreferenceColorpickerBinding colorpickerCityName,
      @NonNull PreferenceColorpickerBinding colorpickerTempCurrent,
      @NonNull PreferenceColorpickerBinding colorpickerCurrentCond,
      @NonNull PreferenceColorpickerBinding colorpickerTempForecast,
      @NonNull PreferenceColorpickerBinding colorpickerForecastTime,
      @NonNull PreferenceColorpickerBinding colorpickerOtherData,
      @NonNull LinearLayout font1,
      @NonNull TextView font1Subtitle,
      @NonNull LinearLayout font2,
      @NonNull TextView font2Subtitle,
      @NonNull LinearLayout font3,
      @NonNull TextView font3Subtitle,
      @NonNull LinearLayout font4,
      @NonNull TextView font4Subtitle,
      @NonNull LinearLayout font5,
      @NonNull TextView font5Subtitle,
      @NonNull LinearLayout font6,
      @NonNull TextView font6Subtitle,
      @NonNull LinearLayout font7,
      @NonNull TextView font7Subtitle,
      @NonNull LinearLayout font8,
      @NonNull TextView font8Subtitle,
      @NonNull PreferenceStepperBinding textsize1,
      @NonNull PreferenceStepperBinding textsize2,
      @NonNull PreferenceStepperBinding textsize3,
      @NonNull PreferenceStepperBinding textsize4,
      @NonNull PreferenceStepperBinding textsize5,
      @NonNull PreferenceStepperBinding textsize6,
      @NonNull PreferenceStepperBinding textsize7,
      @NonNull PreferenceStepperBinding textsize8,
      @NonNull PreferenceStepperBinding iconsize1,
      @NonNull PreferenceStepperBinding iconsize2,
      @NonNull PreferenceDropdownBinding dateFormat,
      @NonNull PreferenceDropdownBinding forecastDataType,
      @NonNull LinearLayout click1,
      @NonNull TextView click1Subtitle,
      @NonNull LinearLayout click2,
      @NonNull TextView click2Subtitle,
      @NonNull LinearLayout click3,
      @NonNull TextView click3Subtitle,
      @NonNull LinearLayout click4,
      @NonNull TextView click4Subtitle) {
    this.rootView = rootView;
    this.appwidgetHostview = appwidgetHostview;
    this.appwidgetWallpaper = appwidgetWallpaper;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.category0 = category0;
    this.cityName = cityName;
    this.keyDontkillmyapp = keyDontkillmyapp;
    this.switch1 = switch1;
    this.switch2 = switch2;
    this.switch3 = switch3;
    this.switchLayout1 = switchLayout1;
    this.switchLayout2 = switchLayout2;
    this.switchLayout3 = switchLayout3;
    this.colorpicker1 = colorpicker1;
    this.colorpickerClock = colorpickerClock;
    this.colorpickerDate = colorpickerDate;
    this.colorpickerCityName = colorpickerCityName;
    this.colorpickerTempCurrent = colorpickerTempCurrent;
    this.colorpickerCurrentCond = colorpickerCurrentCond;
    this.colorpickerTempForecast = colorpickerTempForecast;
    this.colorpickerForecastTime = colorpickerForecastTime;
    this.colorpickerOtherData = colorpickerOtherData;
    this.font1 = font1;
    this.font1Subtitle = font1Subtitle;
    this.font2 = font2;
    this.font2Subtitle = font2Subtitle;
    this.font3 = font3;
    this.font3Subtitle = font3Subtitle;
    this.font4 = font4;
    this.font4Subtitle = font4Subtitle;
    this.font5 = font5;
    this.font5Subtitle = font5Subtitle;
    this.font6 = font6;
    this.font6Subtitle = font6Subtitle;
    this.font7 = font7;
    this.font7Subtitle = font7Subtitle;
    this.font8 = font8;
    this.font8Subtitle = font8Subtitle;
    this.textsize1 = textsize1;
    this.textsize2 = textsize2;
    this.textsize3 = textsize3;
    this.textsize4 = textsize4;
    this.textsize5 = textsize5;
    this.textsize6 = textsize6;
    this.textsize7 = textsize7;
    this.textsize8 = textsize8;
    this.iconsize1 = iconsize1;
    this.iconsize2 = iconsize2;
    this.dateFormat = dateFormat;
    this.forecastDataType = forecastDataType;
    this.click1 = click1;
    this.click1Subtitle = click1Subtitle;
    this.click2 = click2;
    this.click2Subtitle = click2Subtitle;
    this.click3 = click3;
    this.click3Subtitle = click3Subtitle;
    this.click4 = click4;
    this.click4Subtitle = click4Subtitle;
    // The aliases are copied from the parameters rather than looked up again, so each alias and
    // its numbered field hold one identical view; after construction, toggleSwitch == switch1 and
    // clockFont == font1Subtitle are both true.
    this.toggleSwitch = switch1;
    this.optionSwitch = switch2;
    this.extraSwitch = switch3;
    // The eight font aliases map font1Subtitle through font8Subtitle onto clock, date, city name,
    // temperature, weather description, forecast temperature, forecast time and other data, in
    // that order.
    this.clockFont = font1Subtitle;
    this.dateFont = font2Subtitle;
    this.cityNameFont = font3Subtitle;
    this.tempFont = font4Subtitle;
    this.weatherDescriptionFont = font5Subtitle;
    this.forecastTempFont = font6Subtitle;
    this.forecastTimeFont = font7Subtitle;
    this.otherDataFont = font8Subtitle;
    // The click aliases map click1Subtitle through click4Subtitle onto clock, date, weather icon
    // and temperature, in that order.
    this.clockClickApp = click1Subtitle;
    this.dateClickApp = click2Subtitle;
    this.weatherIconClickApp = click3Subtitle;
    this.tempClickApp = click4Subtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the field set from bind's argument, not a new lookup.
    return rootView;
  }

  @NonNull
  public static ActivityConfigureWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated without layout parameters from a
    // parent and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigureWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the root by hand, so bind gets the
    // layout's own root rather than the parent that attaching would return; a true flag with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_configure_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before binding, so if bind throws for a missing view, the root is
    // already in the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityConfigureWidgetBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup, so after a break it holds the id that was not found, and the
    // message after the block names that id.
    int id;
    // Any null lookup breaks to the throw after this block, and the return inside it runs only
    // when all views exist, so no partly filled binding is ever made. Lookups stop at the first
    // gap, so only the first missing id in this order is reported, even when several are absent.
    missingId: {
      id = R.id.appwidget_hostview;
      // The target type comes from the variable's declared type; a view of another class under
      // this id throws ClassCastException here, not the missing-view exception.
      FrameLayout appwidgetHostview = ViewBindings.findChildViewById(rootView, id);
      if (appwidgetHostview == null) {
        break missingId;
      }
      id = R.id.appwidget_wallpaper;
      ImageView appwidgetWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (appwidgetWallpaper == null) {
        break missingId;
      }
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }
      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }
      id = R.id.category0;
      LinearLayout category0 = ViewBindings.findChildViewById(rootView, id);
      if (category0 == null) {
        break missingId;
      }
      id = R.id.city_name;
      // Included rows are fetched as plain View and null-checked before they are wrapped, so a
      // missing include is reported through the same path as any other missing view.
      View cityNameView = ViewBindings.findChildViewById(rootView, id);
      if (cityNameView == null) {
        break missingId;
      }
      // Wraps the included row's root at once, before the next lookup, so this wrapping has
      // already run if a later id is missing and bind then throws.
      PreferenceDropdownBinding cityName = PreferenceDropdownBinding.bind(cityNameView);
      id = R.id.key_dontkillmyapp;
      LinearLayout keyDontkillmyapp = ViewBindings.findChildViewById(rootView, id);
      if (keyDontkillmyapp == null) {
        break missingId;
      }
      id = R.id.switch1;
      SwitchCompat switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }
      id = R.id.switch2;
      SwitchCompat switch2 = ViewBindings.findChildViewById(rootView, id);
      if (switch2 == null) {
        break missingId;
      }
      id = R.id.switch3;
      SwitchCompat switch3 = ViewBindings.findChildViewById(rootView, id);
      if (switch3 == null) {
        break missingId;
      }
      id = R.id.switch_layout1;
      // Looked up as FrameLayout, while switch_layout2 and switch_layout3 are LinearLayout;
      // changing the element type in the layout means changing both this declaration and the
      // field.
      FrameLayout switchLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (switchLayout1 == null) {
        break missingId;
      }
      id = R.id.switch_layout2;
      LinearLayout switchLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (switchLayout2 == null) {
        break missingId;
      }
      id = R.id.switch_layout3;
      LinearLayout switchLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (switchLayout3 == null) {
        break missingId;
      }
      // The first of the nine colour rows; each one takes the same find, null-check and wrap steps
      // as city_name.
      id = R.id.colorpicker1;
      View colorpicker1View = ViewBindings.findChildViewById(rootView, id);
      if (colorpicker1View == null) {
        break missingId;
      }
      PreferenceColorpickerBinding colorpicker1 = PreferenceColorpickerBinding.bind(colorpicker1View);
      id = R.id.colorpicker_clock;
      View colorpickerClockView = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerClockView == null) {
        break missingId;
      }
      PreferenceColorpickerBinding colorpickerClock = PreferenceColorpickerBinding.bind(colorpickerClockView);
      id = R.id.colorpicker_date;
      View colorpickerDateView = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerDateView == null) {
        break missingId;
      }
      PreferenceColorpickerBinding colorpickerDate = PreferenceColorpickerBinding.bind(colorpickerDateView);
      id = R.id.colorpicker_city_name;
      View colorpickerCityNameView = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerCityNameView == null) {
        break missingId;
      }
      PreferenceColorpickerBinding colorpickerCityName = PreferenceColorpickerBinding.bind(colorpickerCityNameView);
      id = R.id.colorpicker_temp_current;
      View colorpickerTempCurrentView = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerTempCurrentView == null) {
        break missingId;
      }
      PreferenceColorpickerBinding colorpickerTempCurrent = PreferenceColorpickerBinding.bind(colorpickerTempCurrentView);
      id = R.id.colorpicker_current_cond;
      View colorpickerCurrentCondView = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerCurrentCondView == null) {
        break missingId;
      }
      PreferenceColorpickerBinding colorpickerCurrentCond = PreferenceColorpickerBinding.bind(colorpickerCurrentCondView);
      id = R.id.colorpicker_temp_forecast;
      View colorpickerTempForecastView = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerTempForecastView == null) {
        break missingId;
      }
      PreferenceColorpickerBinding colorpickerTempForecast = PreferenceColorpickerBinding.bind(colorpickerTempForecastView);
      id = R.id.colorpicker_forecast_time;
      View colorpickerForecastTimeView = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerForecastTimeView == null) {
        break missingId;
      }
      PreferenceColorpickerBinding colorpickerForecastTime = PreferenceColorpickerBinding.bind(colorpickerForecastTimeView);
      id = R.id.colorpicker_other_data;
      View colorpickerOtherDataView = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerOtherDataView == null) {
        break missingId;
      }
      PreferenceColorpickerBinding colorpickerOtherData = PreferenceColorpickerBinding.bind(colorpickerOtherDataView);
      // Font containers and subtitles alternate, container first, so the eighth pair is checked as
      // font8 and then font8_subtitle.
      id = R.id.font1;
      LinearLayout font1 = ViewBindings.findChildViewById(rootView, id);
      if (font1 == null) {
        break missingId;
      }
      id = R.id.font1_subtitle;
      TextView font1Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (font1Subtitle == null) {
        break missingId;
      }
      id = R.id.font2;
      LinearLayout font2 = ViewBindings.findChildViewById(rootView, id);
      if (font2 == null) {
        break missingId;
      }
      id = R.id.font2_subtitle;
      TextView font2Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (font2Subtitle == null) {
        break missingId;
      }
      id = R.id.font3;
      LinearLayout font3 = ViewBindings.findChildViewById(rootView, id);
      if (font3 == null) {
        break missingId;
      }
      id = R.id.font3_subtitle;
      TextView font3Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (font3Subtitle == null) {
        break missingId;
      }
      id = R.id.font4;
      LinearLayout font4 = ViewBindings.findChildViewById(rootView, id);
      if (font4 == null) {
        break missingId;
      }
      id = R.id.font4_subtitle;
      TextView font4Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (font4Subtitle == null) {
        break missingId;
      }
      id = R.id.font5;
      LinearLayout font5 = ViewBindings.findChildViewById(rootView, id);
      if (font5 == null) {
        break missingId;
      }
      id = R.id.font5_subtitle;
      TextView font5Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (font5Subtitle == null) {
        break missingId;
      }
      id = R.id.font6;
      LinearLayout font6 = ViewBindings.findChildViewById(rootView, id);
      if (font6 == null) {
        break missingId;
      }
      id = R.id.font6_subtitle;
      TextView font6Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (font6Subtitle == null) {
        break missingId;
      }
      id = R.id.font7;
      LinearLayout font7 = ViewBindings.findChildViewById(rootView, id);
      if (font7 == null) {
        break missingId;
      }
      id = R.id.font7_subtitle;
      TextView font7Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (font7Subtitle == null) {
        break missingId;
      }
      id = R.id.font8;
      LinearLayout font8 = ViewBindings.findChildViewById(rootView, id);
      if (font8 == null) {
        break missingId;
      }
      id = R.id.font8_subtitle;
      TextView font8Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (font8Subtitle == null) {
        break missingId;
      }
      // The text size steppers; each is wrapped in PreferenceStepperBinding right after its null
      // check passes.
      id = R.id.textsize1;
      View textsize1View = ViewBindings.findChildViewById(rootView, id);
      if (textsize1View == null) {
        break missingId;
      }
      PreferenceStepperBinding textsize1 = PreferenceStepperBinding.bind(textsize1View);
      id = R.id.textsize2;
      View textsize2View = ViewBindings.findChildViewById(rootView, id);
      if (textsize2View == null) {
        break missingId;
      }
      PreferenceStepperBinding textsize2 = PreferenceStepperBinding.bind(textsize2View);
      id = R.id.textsize3;
      View textsize3View = ViewBindings.findChildViewById(rootView, id);
      if (textsize3View == null) {
        break missingId;
      }
      PreferenceStepperBinding textsize3 = PreferenceStepperBinding.bind(textsize3View);
      id = R.id.textsize4;
      View textsize4View = ViewBindings.findChildViewById(rootView, id);
      if (textsize4View == null) {
        break missingId;
      }
      PreferenceStepperBinding textsize4 = PreferenceStepperBinding.bind(textsize4View);
      id = R.id.textsize5;
      View textsize5View = ViewBindings.findChildViewById(rootView, id);
      if (textsize5View == null) {
        break missingId;
      }
      PreferenceStepperBinding textsize5 = PreferenceStepperBinding.bind(textsize5View);
      id = R.id.textsize6;
      View textsize6View = ViewBindings.findChildViewById(rootView, id);
      if (textsize6View == null) {
        break missingId;
      }
      PreferenceStepperBinding textsize6 = PreferenceStepperBinding.bind(textsize6View);
      id = R.id.textsize7;
      View textsize7View = ViewBindings.findChildViewById(rootView, id);
      if (textsize7View == null) {
        break missingId;
      }
      PreferenceStepperBinding textsize7 = PreferenceStepperBinding.bind(textsize7View);
      id = R.id.textsize8;
      View textsize8View = ViewBindings.findChildViewById(rootView, id);
      if (textsize8View == null) {
        break missingId;
      }
      PreferenceStepperBinding textsize8 = PreferenceStepperBinding.bind(textsize8View);
      // iconsize1 and iconsize2 use the same stepper binding as the text sizes.
      id = R.id.iconsize1;
      View iconsize1View = ViewBindings.findChildViewById(rootView, id);
      if (iconsize1View == null) {
        break missingId;
      }
      PreferenceStepperBinding iconsize1 = PreferenceStepperBinding.bind(iconsize1View);
      id = R.id.iconsize2;
      View iconsize2View = ViewBindings.findChildViewById(rootView, id);
      if (iconsize2View == null) {
        break missingId;
      }
      PreferenceStepperBinding iconsize2 = PreferenceStepperBinding.bind(iconsize2View);
      // date_format and forecast_data_type are wrapped in PreferenceDropdownBinding, the same type
      // as city_name.
      id = R.id.date_format;
      View dateFormatView = ViewBindings.findChildViewById(rootView, id);
      if (dateFormatView == null) {
        break missingId;
      }
      PreferenceDropdownBinding dateFormat = PreferenceDropdownBinding.bind(dateFormatView);
      id = R.id.forecast_data_type;
      View forecastDataTypeView = ViewBindings.findChildViewById(rootView, id);
      if (forecastDataTypeView == null) {
        break missingId;
      }
      PreferenceDropdownBinding forecastDataType = PreferenceDropdownBinding.bind(forecastDataTypeView);
      // The click rows follow the font pattern: the container id first, then its subtitle.
      id = R.id.click1;
      LinearLayout click1 = ViewBindings.findChildViewById(rootView, id);
      if (click1 == null) {
        break missingId;
      }
      id = R.id.click1_subtitle;
      TextView click1Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (click1Subtitle == null) {
        break missingId;
      }
      id = R.id.click2;
      LinearLayout click2 = ViewBindings.findChildViewById(rootView, id);
      if (click2 == null) {
        break missingId;
      }
      id = R.id.click2_subtitle;
      TextView click2Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (click2Subtitle == null) {
        break missingId;
      }
      id = R.id.click3;
      LinearLayout click3 = ViewBindings.findChildViewById(rootView, id);
      if (click3 == null) {
        break missingId;
      }
      id = R.id.click3_subtitle;
      TextView click3Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (click3Subtitle == null) {
        break missingId;
      }
      id = R.id.click4;
      LinearLayout click4 = ViewBindings.findChildViewById(rootView, id);
      if (click4 == null) {
        break missingId;
      }
      id = R.id.click4_subtitle;
      TextView click4Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (click4Subtitle == null) {
        break missingId;
      }
      // The root is cast to LinearLayout; a root of any other type throws ClassCastException here
      // even though every child was found. The arguments follow the constructor's order one for
      // one, and the aliases are not passed.
      return new ActivityConfigureWidgetBinding((LinearLayout) rootView, appwidgetHostview, appwidgetWallpaper, btnCancel, btnConfirm, category0, cityName, keyDontkillmyapp, switch1, switch2, switch3, switchLayout1, switchLayout2, switchLayout3, colorpicker1, colorpickerClock, colorpickerDate, colorpickerCityName, colorpickerTempCurrent, colorpickerCurrentCond, colorpickerTempForecast, colorpickerForecastTime, colorpickerOtherData, font1, font1Subtitle, font2, font2Subtitle, font3, font3Subtitle, font4, font4Subtitle, font5, font5Subtitle, font6, font6Subtitle, font7, font7Subtitle, font8, font8Subtitle, textsize1, textsize2, textsize3, textsize4, textsize5, textsize6, textsize7, textsize8, iconsize1, iconsize2, dateFormat, forecastDataType, click1, click1Subtitle, click2, click2Subtitle, click3, click3Subtitle, click4, click4Subtitle);
    }
    // getResourceName turns the numeric id into its full resource name, one ending in id/ and the
    // entry such as btn_cancel, for the message; this line runs only after some lookup broke out.
    String missingId = rootView.getResources().getResourceName(id);
    // No state is kept between calls, so a later bind on a corrected view tree starts every lookup
    // over.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
