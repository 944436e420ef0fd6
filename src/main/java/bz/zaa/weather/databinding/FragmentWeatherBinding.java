/*
 * Wraps one city's weather page, whose root is the pull-to-refresh layout. The three-argument
 * inflate creates the layout and passes its root to bind. bind casts the root, then looks up the
 * page's text views, the alerts ViewFlipper and the daily RecyclerView. It also looks up five
 * included sections and wraps each found view with that section's own binding class, then builds
 * the binding from all of them. The first id not found ends bind with a NullPointerException
 * naming it.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import bz.zaa.weather.view.swiperefresh.SwipeRefreshLayout;
import pro.caltalio.miweather8.R;

/** Holds one city's weather page; the root is the pull-to-refresh layout. */
public final class FragmentWeatherBinding implements ViewBinding {
  /**
   * Public, unlike the private rootView in the other bindings, and the same object as
   * refreshLayout.
   */
  @NonNull
  public final SwipeRefreshLayout rootView;

  /**
   * Not a separate child: bind casts the root itself and passes it for both rootView and
   * refreshLayout.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView tvCityName;

  @NonNull
  public final TextView tvCityArea;

  @NonNull
  public final TextView tvLocalTime;

  @NonNull
  public final TextView tvMetarStation;

  @NonNull
  public final TextView tvTemperature;

  @NonNull
  public final TextView tvTemperatureUnit;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvAqi;

  @NonNull
  public final TextView tvRemoteMsg;

  @NonNull
  public final ViewFlipper alertsFlipper;

  /**
   * The five Layout...Binding fields are nested bindings; their views are reached through them,
   * not through fields of this class.
   */
  @NonNull
  public final LayoutTodayBriefInfoBinding todayBriefInfo;

  @NonNull
  public final LayoutHourlyBinding hourly;

  @NonNull
  public final RecyclerView rvDaily;

  @NonNull
  public final LayoutWeatherDetailsBinding weatherDetails;

  @NonNull
  public final LayoutSunMoonBinding sunMoon;

  @NonNull
  public final LayoutAirQualityBinding airQuality;

  @NonNull
  public final LayoutRadarViewBinding radarView;

  @NonNull
  public final TextView tvGeomagnetic;

  /**
   * The constructor is public, so it can also build a binding from views gathered without bind; it
   * stores the arguments as given.
   */
  public FragmentWeatherBinding(@NonNull SwipeRefreshLayout rootView, @NonNull SwipeRefreshLayout refreshLayout, @NonNull TextView tvCityName, @NonNull TextView tvCityArea, @NonNull TextView tvLocalTime, @NonNull TextView tvMetarStation, @NonNull TextView tvTemperature, @NonNull TextView tvTemperatureUnit, @NonNull TextView tvSummary, @NonNull TextView tvAqi, @NonNull TextView tvRemoteMsg, @NonNull ViewFlipper alertsFlipper, @NonNull LayoutTodayBriefInfoBinding todayBriefInfo, @NonNull LayoutHourlyBinding hourly, @NonNull RecyclerView rvDaily, @NonNull LayoutWeatherDetailsBinding weatherDetails, @NonNull LayoutSunMoonBinding sunMoon, @NonNull LayoutAirQualityBinding airQuality, @NonNull LayoutRadarViewBinding radarView, @NonNull TextView tvGeomagnetic) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.tvCityName = tvCityName;
    this.tvCityArea = tvCityArea;
    this.tvLocalTime = tvLocalTime;
    this.tvMetarStation = tvMetarStation;
    this.tvTemperature = tvTemperature;
    this.tvTemperatureUnit = tvTemperatureUnit;
    this.tvSummary = tvSummary;
    this.tvAqi = tvAqi;
    this.tvRemoteMsg = tvRemoteMsg;
    this.alertsFlipper = alertsFlipper;
    this.todayBriefInfo = todayBriefInfo;
    this.hourly = hourly;
    this.rvDaily = rvDaily;
    this.weatherDetails = weatherDetails;
    this.sunMoon = sunMoon;
    this.airQuality = airQuality;
    this.radarView = radarView;
    this.tvGeomagnetic = tvGeomagnetic;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * There is no one-argument overload here, so callers must pass a parent, or null, and the attach
   * flag.
   */
  @NonNull
  public static FragmentWeatherBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand afterwards, so bind receives the new root rather than
    // the parent that an attaching inflate returns.
    View root = inflater.inflate(R.layout.fragment_weather, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first child id not found. */
  @NonNull
  public static FragmentWeatherBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so on a break it names the failing one. For example, if
    // everything up to alerts_flipper is found but today_brief_info is not, the exception names
    // today_brief_info and no later section is searched or bound.
    missingId: {
      // The cast runs before any lookup, so a root of another class throws ClassCastException
      // rather than the missing-view NullPointerException.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;
      id = R.id.tv_city_name;
      TextView tvCityName = ViewBindings.findChildViewById(rootView, id);
      if (tvCityName == null) {
        break missingId;
      }
      id = R.id.tv_city_area;
      TextView tvCityArea = ViewBindings.findChildViewById(rootView, id);
      if (tvCityArea == null) {
        break missingId;
      }
      id = R.id.tv_local_time;
      TextView tvLocalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalTime == null) {
        break missingId;
      }
      id = R.id.tv_metar_station;
      TextView tvMetarStation = ViewBindings.findChildViewById(rootView, id);
      if (tvMetarStation == null) {
        break missingId;
      }
      id = R.id.tv_temperature;
      TextView tvTemperature = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperature == null) {
        break missingId;
      }
      id = R.id.tv_temperature_unit;
      TextView tvTemperatureUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperatureUnit == null) {
        break missingId;
      }
      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }
      id = R.id.tv_aqi;
      TextView tvAqi = ViewBindings.findChildViewById(rootView, id);
      if (tvAqi == null) {
        break missingId;
      }
      id = R.id.tv_remote_msg;
      TextView tvRemoteMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoteMsg == null) {
        break missingId;
      }
      id = R.id.alerts_flipper;
      ViewFlipper alertsFlipper = ViewBindings.findChildViewById(rootView, id);
      if (alertsFlipper == null) {
        break missingId;
      }
      id = R.id.today_brief_info;
      // An included section is found as a plain View by the id given to the include, then wrapped
      // below.
      View todayBriefInfoView = ViewBindings.findChildViewById(rootView, id);
      if (todayBriefInfoView == null) {
        break missingId;
      }
      // The section is wrapped as soon as it is found, before the next outer lookup, so sections
      // are bound in layout order.
      LayoutTodayBriefInfoBinding todayBriefInfo = LayoutTodayBriefInfoBinding.bind(todayBriefInfoView);
      id = R.id.hourly;
      View hourlyView = ViewBindings.findChildViewById(rootView, id);
      if (hourlyView == null) {
        break missingId;
      }
      LayoutHourlyBinding hourly = LayoutHourlyBinding.bind(hourlyView);
      id = R.id.rv_daily;
      RecyclerView rvDaily = ViewBindings.findChildViewById(rootView, id);
      if (rvDaily == null) {
        break missingId;
      }
      // The layout id weather_details_card differs from the field name weatherDetails, and
      // radar_view_card below feeds radarView; renames must follow the layout ids.
      id = R.id.weather_details_card;
      View weatherDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (weatherDetailsView == null) {
        break missingId;
      }
      LayoutWeatherDetailsBinding weatherDetails = LayoutWeatherDetailsBinding.bind(weatherDetailsView);
      id = R.id.sun_moon;
      View sunMoonView = ViewBindings.findChildViewById(rootView, id);
      if (sunMoonView == null) {
        break missingId;
      }
      LayoutSunMoonBinding sunMoon = LayoutSunMoonBinding.bind(sunMoonView);
      id = R.id.air_quality;
      View airQualityView = ViewBindings.findChildViewById(rootView, id);
      if (airQualityView == null) {
        break missingId;
      }
      LayoutAirQualityBinding airQuality = LayoutAirQualityBinding.bind(airQualityView);
      id = R.id.radar_view_card;
      View radarViewView = ViewBindings.findChildViewById(rootView, id);
      if (radarViewView == null) {
        break missingId;
      }
      LayoutRadarViewBinding radarView = LayoutRadarViewBinding.bind(radarViewView);
      id = R.id.tv_geomagnetic;
      TextView tvGeomagnetic = ViewBindings.findChildViewById(rootView, id);
      if (tvGeomagnetic == null) {
        break missingId;
      }
      // The root is passed twice, once as rootView and once as refreshLayout, and the cast here
      // repeats the one done at the start of bind.
      return new FragmentWeatherBinding((SwipeRefreshLayout) rootView, refreshLayout, tvCityName, tvCityArea, tvLocalTime, tvMetarStation, tvTemperature, tvTemperatureUnit, tvSummary, tvAqi, tvRemoteMsg, alertsFlipper, todayBriefInfo, hourly, rvDaily, weatherDetails, sunMoon, airQuality, radarView, tvGeomagnetic);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
