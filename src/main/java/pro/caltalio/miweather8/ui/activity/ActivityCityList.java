/*
 * Shows the saved cities as a reorderable list and keeps it in step with stored data. Each
 * onResume, and each change seen at SelectedCityUri.CONTENT_URI between onStart and onStop, starts
 * a city-list load tagged with a fresh token. onCitiesLoaded applies only the result whose token
 * matches, and may then fetch weather for every city. onWeatherLoaded counts those replies down
 * before redrawing. Drags mark the order as changed so that onPause queues per-city position
 * updates, and every started AsyncTask is kept so onDestroy can cancel those still running.
 */
package pro.caltalio.miweather8.ui.activity;

import core.AppUtils;
import core.BaseActivity;
import core.CityAdapter;
import core.CityTaskFactory;
import core.DisplayUtils;
import core.NetworkMonitor;
import core.NetworkUtils;
import core.SelectedCityUri;
import core.WeatherDataLoader;
import core.WidgetUpdater;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Iterator;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.WeatherDynamicListView;

/**
 * Acts as the callback for its own CityTaskFactory, WeatherDataLoader and NetworkMonitor, so
 * results and content changes arrive in onCitiesLoaded, onWeatherLoaded and onUriChanged.
 */
public class ActivityCityList
extends BaseActivity
implements CityTaskFactory.LoadCallback,
WeatherDataLoader.Callback,
NetworkMonitor.Callback {
    /**
     * Duration in milliseconds of both add-button slide animations.
     */
    public static int animationDuration = 300;
    public FloatingActionButton addCityButton;
    public boolean refreshCities = false;
    public CityAdapter cityAdapter = null;
    public ArrayList<CityData> cities = null;
    public CityTaskFactory cityTaskFactory = null;
    /**
     * Identity tag of the newest city-list request; it is replaced on every queueLocationTask, so
     * results of older requests fail the == check in onCitiesLoaded.
     */
    public Object requestToken = null;
    /**
     * Set after the first stale-weather fetch, so later list reloads in this activity instance
     * don't fetch again.
     */
    public boolean weatherRequested = false;
    public WeatherDynamicListView cityListView = null;
    public ImageView closeButton;
    public Dialog networkDialog = null;
    /**
     * Weather replies still awaited; onWeatherLoaded redraws the list only when this reaches zero.
     */
    public int pendingRequests = 0;
    public boolean orderChanged = false;
    public ImageView gpsSettingsButton;
    public WeatherDataLoader weatherTaskFactory = null;
    /**
     * Every task started here is kept so onDestroy can cancel the ones still running.
     */
    public ArrayList<AsyncTask<?, ?, ?>> runningTasks = new ArrayList<>();
    public IntentFilter timeTickFilter = new IntentFilter();
    public NetworkMonitor timeTickHelper;
    public ObjectAnimator showAnimator;
    public ObjectAnimator hideAnimator;
    public int buttonOffsetY;

    // True when the oldest weather data among the cities is more than an hour old.
    public final boolean isStale() {
        long now = System.currentTimeMillis();
        Iterator<CityData> iterator = this.cities.iterator();
        // Starting at now means that cities without weather, or an empty list, give an age of 0
        // and count as fresh.
        long oldest = now;
        while (iterator.hasNext()) {
            CityData cityData = iterator.next();
            if (cityData == null) continue;
            WeatherData weatherData = cityData.getWeather();
            if (weatherData == null) continue;
            oldest = Math.min(oldest, weatherData.getUpdateTime());
        }
        // 3,600,000 ms is one hour; a city updated 90 minutes ago gives 5,400,000 and makes the
        // whole list stale.
        return now - oldest > 3600000L;
    }

    /**
     * Hands the adapter's cities, in their current (dragged) order, on to the city search.
     */
    public final void updateWidget() {
        AppUtils.saveCities(this, this.cityAdapter.getCities());
    }

    // Refreshes the list every minute so relative update times stay current.
    public final BroadcastReceiver timeTickReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            CityAdapter adapter = ActivityCityList.this.cityAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void bindListeners() {
        this.cityListView.setRearrangeListener(new WeatherDynamicListView.RearrangeListener() {

            @Override
            public void onDragEnded() {
            }

            @Override
            public void onDragStarted() {
            }

            @Override
            public void onItemMoved(int from, int to) {
                // Mirrors the drag in the adapter and flags it so the next onPause queues the new
                // positions.
                ActivityCityList.this.cityAdapter.moveItem(from, to);
                ActivityCityList.this.orderChanged = true;
            }
        });
        // Each listener is attached only when its view field is set; otherwise that button does
        // nothing.
        if (this.gpsSettingsButton != null) {
            this.gpsSettingsButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    AppUtils.openGpsSettings(ActivityCityList.this);
                }
            });
        }
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // Calls updateWidget before finish so the adapter's current order is handed
                    // over first.
                    ActivityCityList.this.updateWidget();
                    ActivityCityList.this.finish();
                }
            });
        }
    }

    public final void startShowAnimation() {
        // Skips while already running, so repeated calls don't restart the slide from the offset.
        if (this.showAnimator != null && !this.showAnimator.isRunning()) {
            this.showAnimator.start();
        }
    }

    public final void refreshListView() {
        int n = 0;
        if (this.cities != null && this.cities.size() > 0) {
            // One row is fixed when the first city is the GPS city: [gps, A] gives 1 and [A, gps]
            // gives 0. A null or empty list leaves the previous fixed count in place.
            if (this.cities.get(0) != null && this.cities.get(0).isGps()) {
                n = 1;
            }
            this.cityListView.setFixedItemViewNum(n);
        }
        this.cityAdapter.setCities(this.cities);
        this.notifyCitiesChanged();
    }

    private void showNetworkDialog() {
        // Built once and reused; later calls only re-show it when hidden.
        if (this.networkDialog == null) {
            this.networkDialog = new Dialog(this, R.style.MyDialog);
            this.networkDialog.setContentView(R.layout.dialog);
            Window window = this.networkDialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // 81 is Gravity.BOTTOM | CENTER_HORIZONTAL, and -1 and -2 are MATCH_PARENT and
            // WRAP_CONTENT, so the dialog spans the full width at the bottom at 90% opacity.
            window.setGravity(81);
            layoutParams.width = -1;
            layoutParams.height = -2;
            layoutParams.alpha = 0.9f;
            // Not cancelable, so only the two buttons can close it.
            this.networkDialog.setCancelable(false);
            ((TextView)this.networkDialog.findViewById(R.id.dialog_title)).setText(R.string.first_start_network_title);
            TextView textView = (TextView)this.networkDialog.findViewById(R.id.dialog_message);
            textView.setText(R.string.first_start_network_msg);
            textView.setVisibility(View.VISIBLE);
            // The buttons are AppCompatButtons, which extend TextView, so the same variable holds
            // them.
            textView = (AppCompatButton)this.networkDialog.findViewById(R.id.dialog_button_last);
            textView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // Records consent before closing, then calls selectCity with no key.
                    AppUtils.setNetworkAllowed(ActivityCityList.this);
                    ActivityCityList.this.networkDialog.cancel();
                    AppUtils.selectCity(ActivityCityList.this, null);
                }
            });
            textView.setText(R.string.button_allow);
            textView.setVisibility(View.VISIBLE);
            textView = (AppCompatButton)this.networkDialog.findViewById(R.id.dialog_button_first);
            textView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // Refusing closes the whole activity.
                    ActivityCityList.this.networkDialog.cancel();
                    ActivityCityList.this.finish();
                }
            });
            textView.setText(R.string.button_not_allow);
            textView.setVisibility(View.VISIBLE);
        }
        if (!this.networkDialog.isShowing()) {
            this.networkDialog.show();
        }
    }

    public final void updateCityWeather(WeatherData weatherData) {
        if (this.cities != null && weatherData != null) {
            String cityId = weatherData.getCityId();
            for (int i = 0; i < this.cities.size(); ++i) {
                CityData cityData = this.cities.get(i);
                // Sets weather on every entry whose key matches, duplicates included. The adapter
                // isn't told here; callers redraw through refreshListView.
                if (cityData == null || !cityData.getCityKey().equals(cityId)) continue;
                cityData.setWeather(weatherData);
            }
        }
    }

    public final void findGpsButton() {
        this.gpsSettingsButton = (ImageView)this.findViewById(R.id.btn_gps_settings);
    }

    public final void notifyCitiesChanged() {
        WidgetUpdater.updateAll(this);
        NetworkUtils.sendRefresh(this, null);
    }

    public final void queueLocationTask() {
        // A new token makes any still-pending earlier load stale; its result still reaches
        // onCitiesLoaded but is ignored.
        this.requestToken = new Object();
        this.runningTasks.add(this.cityTaskFactory.loadCityList(this, this.requestToken));
    }

    @Override
    public void onUriChanged(Uri uri) {
        this.queueLocationTask();
    }

    public void queueCityLoad(String cityKey) {
        this.runningTasks.add(this.cityTaskFactory.loadCities(new String[]{cityKey}));
    }

    public void queueOrderUpdates() {
        if (!this.orderChanged) {
            return;
        }
        // The flag is cleared first, so a second onPause without new drags queues nothing.
        // Positions are 1-based: three cities get 1, 2 and 3 in the adapter's current order.
        this.orderChanged = false;
        ArrayList<CityData> list = this.cityAdapter.getCities();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                ArrayList<AsyncTask<?, ?, ?>> tasks = this.runningTasks;
                CityTaskFactory taskFactory = this.cityTaskFactory;
                String cityKey = list.get(i).getCityKey();
                tasks.add(taskFactory.loadCityWeather(cityKey, i + 1));
            }
        }
    }

    public void queueReloadTask() {
        if (this.cityAdapter.needsReload()) {
            this.runningTasks.add(this.cityTaskFactory.reloadCities());
        }
    }

    @Override
    public void onCitiesLoaded(ArrayList<CityData> result, int count, Object token) {
        // Identity comparison, so only the newest request from queueLocationTask is applied.
        if (token == this.requestToken) {
            this.cities = result;
            this.refreshListView();
            // Weather is fetched only when the launching intent asked for a refresh, this instance
            // hasn't fetched yet, and the oldest data is over an hour old.
            if (this.cities != null && this.cities.size() > 0 && this.refreshCities && !this.weatherRequested && this.isStale()) {
                // With three cities the counter starts at 3, and onWeatherLoaded redraws once when
                // it drops to 0.
                this.pendingRequests = this.cities.size();
                for (CityData cityData : this.cities) {
                    this.runningTasks.add(this.weatherTaskFactory.loadWeather(this, cityData));
                }
                this.weatherRequested = true;
            }
            // With no city saved, the city search opens.
            if (this.cities == null || this.cities.size() == 0) {
                this.updateWidget();
            }
        }
    }

    @Override
    public void onWeatherLoaded(WeatherData weatherData) {
        --this.pendingRequests;
        // Each reply is stored into this.cities at once, but the list is redrawn only after the
        // last expected reply.
        this.updateCityWeather(weatherData);
        if (this.pendingRequests == 0) {
            this.refreshListView();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_city_list);
        setupToolbar(true);
        // Without stored consent the network dialog is shown, and setup still continues underneath
        // it.
        if (!AppUtils.isNetworkAllowed(this)) {
            this.showNetworkDialog();
        }
        Intent intent = this.getIntent();
        this.refreshCities = intent.getBooleanExtra("boolean_key_is_set_city_refresh", false);
        this.cityTaskFactory = new CityTaskFactory(this);
        this.weatherTaskFactory = new WeatherDataLoader(this);
        this.cityListView = this.findViewById(R.id.act_set_city_define);
        // 1, 0 and 2 are CHOICE_MODE_SINGLE, a transparent cache hint and OVER_SCROLL_NEVER.
        this.cityListView.setChoiceMode(1);
        this.cityListView.setCacheColorHint(0);
        this.cityListView.setOverScrollMode(2);
        this.cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows, so headerCount is subtracted to index
                // this.cities; with one header, tapping position 1 selects cities[0].
                AppUtils.selectCity(ActivityCityList.this, ActivityCityList.this.cities.get(position - CityAdapter.headerCount).getCityKey());
            }
        });
        this.addCityButton = this.findViewById(R.id.add_icon);
        this.addCityButton.setVisibility(View.VISIBLE);
        this.addCityButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ActivityCityList.this.updateWidget();
            }
        });
        this.buttonOffsetY = DisplayUtils.dpToPx(this, 100.0f);
        // Show slides the button up from buttonOffsetY pixels below its place to 0. Hide does the
        // reverse and is not started here.
        this.showAnimator = ObjectAnimator.ofFloat(this.addCityButton, View.TRANSLATION_Y, new float[]{this.buttonOffsetY, 0.0f});
        this.showAnimator.setDuration(animationDuration);
        this.hideAnimator = ObjectAnimator.ofFloat(this.addCityButton, View.TRANSLATION_Y, new float[]{0.0f, this.buttonOffsetY});
        this.hideAnimator.setDuration(animationDuration);
        this.startShowAnimation();
        this.cityAdapter = new CityAdapter(this, this.cityListView);
        this.cityAdapter.setListener(this);
        this.cityListView.setAdapter(this.cityAdapter);
        this.findGpsButton();
        this.bindListeners();
        this.timeTickHelper = new NetworkMonitor(this, this);
        // The action is added here so the filter is complete when onResume registers the receiver.
        this.timeTickFilter.addAction("android.intent.action.TIME_TICK");
    }

    @Override
    public void onDestroy() {
        // Dismissing a showing dialog before destruction avoids a leaked window.
        if (this.networkDialog != null && this.networkDialog.isShowing()) {
            this.networkDialog.dismiss();
        }
        Iterator<AsyncTask<?, ?, ?>> iterator = this.runningTasks.iterator();
        while (iterator.hasNext()) {
            AsyncTask<?, ?, ?> asyncTask = iterator.next();
            // Only RUNNING tasks are cancelled, with interrupt; pending or finished ones are left
            // as they are.
            if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) continue;
            asyncTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Order updates are queued on every pause, so drags are passed on even if the activity is
        // never destroyed.
        this.queueOrderUpdates();
        if (this.timeTickHelper != null) {
            this.timeTickHelper.stop();
        }
        // Pairs with the registration in onResume, one each per pause and resume cycle.
        this.unregisterReceiver(this.timeTickReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flag 2 is RECEIVER_EXPORTED. Rows refresh each minute while visible, and the city list
        // is reloaded on every resume.
        ContextCompat.registerReceiver(this, this.timeTickReceiver, this.timeTickFilter, 2);
        this.queueLocationTask();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.timeTickHelper != null) {
            // Watching starts here; both onStop and onPause stop it.
            this.timeTickHelper.start(SelectedCityUri.CONTENT_URI);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.timeTickHelper != null) {
            this.timeTickHelper.stop();
        }
    }

}
