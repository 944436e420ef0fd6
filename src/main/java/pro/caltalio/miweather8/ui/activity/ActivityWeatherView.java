/*
 * Drives the main weather screen: a horizontally paged set of per-city scroll pages inside a
 * pull-to-refresh wrapper, a slide-up menu list, and a header panel that fades in to show the
 * focused city's name, icon and temperature. Start-up is split: onCreate applies the theme and
 * starts the billing and ad setup, and an idle handler later runs initContent, the minute timer
 * and reloadCities, then sets the initialized flag that gates the lifecycle callbacks. City lists
 * arrive through loadCityData and ViewEventListener.onCitiesLoaded, which resize the pager to one
 * page per city. Single weather results flow through WeatherLoadCallback into onWeatherUpdated and
 * refreshPage. The shared currentIndex, partly guarded by LOCK, picks which page drives the title,
 * info panel, ads, ambient sound and staleness checks.
 */
package pro.caltalio.miweather8.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.WeatherApplication;
import pro.caltalio.miweather8.receiver.ReceiverUpdateWeather;
import pro.caltalio.miweather8.structures.AQIData;
import pro.caltalio.miweather8.structures.Alert;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.CircleIndicator;
import pro.caltalio.miweather8.view.RefreshableView;
import pro.caltalio.miweather8.view.ShareWaitCover;
import pro.caltalio.miweather8.view.WeatherScreenView;
import pro.caltalio.miweather8.view.WeatherScrollView;

import unnamed.AdManager;
import unnamed.AdvertData;
import unnamed.AlertIcons;
import unnamed.BillingClient;
import unnamed.BillingHelper;
import unnamed.BillingManager;
import unnamed.CityDataManager;
import unnamed.CityLocalizer;
import unnamed.ChoiceDialog2;
import unnamed.CurrentCityStore;
import unnamed.DeviceInfo;
import unnamed.EaseOutInterpolator;
import unnamed.FileSharer;
import unnamed.ImageLoader;
import unnamed.InAppSkus;
import unnamed.IntentMatcher;
import unnamed.LayoutHelper;
import unnamed.LocaleHelper;
import unnamed.LocationUtils;
import unnamed.LocationWatcher;
import unnamed.PageAdLoader;
import unnamed.PanelInterpolator;
import unnamed.PermissionHelper;
import unnamed.SensorHandler;
import unnamed.SoundPlayer;
import unnamed.StatusBarTint;
import unnamed.UpdateTracker;
import unnamed.UpdateUris;
import unnamed.WeatherIconUri;
import unnamed.WeatherUris;
import unnamed.WidgetSettings;

import util.WeatherIcons;

public class ActivityWeatherView extends Activity {

    /**
     * Directory where ScreenshotTask writes weather.png and from which the share listener reads it
     * back. It is set in the static block at the end of the class and ends with a slash, so a file
     * name can be appended directly.
     */
    public static final String SCREENSHOT_DIR;
    /**
     * Monitor held while onPageChanged and onCitiesLoaded reassign currentIndex, and while
     * reloadCities reads it to choose which weather data to check for staleness.
     */
    public static final Object LOCK = new Object();

    /**
     * Shared by every instance and created lazily by getSensorHandler. recycleBackgrounds refills
     * it with the current page backgrounds, and it is registered with the sensor manager between
     * resume and pause.
     */
    public static SensorHandler sensorHandler;

    /**
     * Token for the latest CityDataManager.loadCities request. onCitiesLoaded drops any result
     * whose callback object is not this exact instance, so a slower, older request cannot
     * overwrite a newer list.
     */
    public Object pendingRequest = null;
    public ArrayList<CityData> cities = null;
    public CityDataManager cityDataManager = null;
    public LocationWatcher locationWatcher = null;
    /**
     * Index of the focused page and city; -1 until the first city list is applied. getCity and
     * getPageView return null whenever it is out of range.
     */
    public int currentIndex = -1;
    /**
     * Set at the end of the idle handler queued in onCreate. onPause, onStop, onDestroy, onResume
     * and onNewIntent skip their view work until then, because the views and services only exist
     * after initContent has run.
     */
    public boolean initialized = false;
    public Dialog permissionDialog = null;
    public String cityId;
    public boolean inScreenshotMode = false;
    public ViewEventListener eventListener = new ViewEventListener();
    /**
     * Recomputed in onRefresh from whether any city is loaded. onCityTaskFinished only ends the
     * refresh animation itself when this is true.
     */
    public boolean noCities = false;
    public FrameLayout contentFrame = null;
    /**
     * Set by hideWaitCover. The screenshot share listener treats a cover hidden before its fade
     * ends as a cancelled share and shows the failure toast instead.
     */
    public boolean waitCoverHidden = false;

    /**
     * Maximum downward translation in pixels of the sliding panel, read from the
     * sliding_panel_offset dimension in initContent. computeListHeight also subtracts it from the
     * menu height.
     */
    public int slideOffset = 0;
    public StatusBarTint statusBarTint = null;
    public RefreshableView refreshView = null;
    public LinearLayout scrollContainer = null;
    public TextView titleView;
    public WeatherScreenView screenView;
    public CircleIndicator pageIndicator;
    public ImageView menuButton;
    public ImageView menuToggle;
    public LinearLayout infoPanel = null;
    public TextView infoTitle = null;
    public ImageView infoIcon = null;
    public TextView infoTemp = null;
    /**
     * Both are derived in loadDimensions from the city header height: fadeStart is four fifths of
     * it and fadeRange one twentieth. updateFade uses them to turn a scroll position into the info
     * panel's alpha.
     */
    public int fadeStart = 0;
    public int fadeRange = 0;
    public WakeTask wakeTask = null;

    public CityLocalizer localizer = null;
    public boolean locationGranted = false;
    public boolean locationAsked = false;

    /**
     * Selects how onDragPanel moves the sliding panel. Only the onlyfirst and updispeardownshow
     * values move it, so with the initial stay value the panel is left where it is.
     */
    public String pageMode = "stay";

    public LinearLayout slidingPanel;
    /**
     * True while the menu list is open. toggleCityList flips it before starting the fade, and the
     * fade listener reads it on every frame.
     */
    public boolean listOpen = false;
    public View overlayView = null;
    public ListView menuList = null;
    public LinearLayout.LayoutParams listLayoutParams;
    /**
     * Pixel distance the list is pushed below its resting place when closed; recomputed each time
     * the list opens because the item count can change.
     */
    public int listHeight = 0;
    /**
     * Runs forward from 0 to 1 to close the menu and is reversed from 1 to 0 to open it; the
     * per-frame work is set up at the end of initViews.
     */
    public ValueAnimator fadeAnimator;

    public RelativeLayout emptyView;

    /**
     * Fraction of each scroll delta applied to the sliding panel; at 0.5, a 40 px scroll moves the
     * panel 20 px.
     */
    public float dragRatio = 0.5F;
    public boolean panelCollapsed = false;

    /**
     * Lets loadCityData show the cached located city once, before the first real city list
     * arrives.
     */
    public boolean needsInitialCity = true;
    /**
     * Cleared in onStop and set again by onResume or reloadCities. onResume only redoes its timer,
     * sound and sensor work while this is false, so that work runs again only after the activity
     * has been stopped.
     */
    public boolean viewReady = false;
    /**
     * Recreated by scheduleTimer when null; onPause cancels it and sets it back to null.
     */
    public Timer refreshTimer = null;
    public SensorManager sensorManager;
    public BillingHelper billingHelper;
    /**
     * adFree is only acted on once billingReady has been set by PurchaseCheckListener; until then
     * updateAds returns without touching ads.
     */
    public boolean adFree = false;
    public boolean billingReady = false;
    public ShareWaitCover shareCover;

    public SoundPlayer ambientSound;
    public final String tag = ActivityWeatherView.class.getSimpleName();

    /**
     * Creates the shared handler on the first call and returns the same instance afterwards.
     * initServices calls it, so the static field is set before initContent registers it with the
     * sensor manager.
     */
    public static SensorHandler getSensorHandler() {
        if (null == sensorHandler) {
            sensorHandler = new SensorHandler();
        }
        return sensorHandler;
    }

    /**
     * Looks up every view of the main layout and wires its listeners, so it must run after
     * setContentView in initContent. The pager comes from the layout only when
     * IntentMatcher.isViewAvailable is true; otherwise a new WeatherScreenView is created, which
     * this method adds to no layout. The info panel starts fully transparent and inert until
     * updateFade raises its alpha.
     */
    public final void initViews() {
        this.contentFrame = (FrameLayout) findViewById(R.id.weather_content_layout);
        this.refreshView = (RefreshableView) findViewById(R.id.refreshable_view);
        this.refreshView.setRefreshListener(this.eventListener);
        this.scrollContainer = (LinearLayout) findViewById(R.id.page_holder);
        this.titleView = (TextView) findViewById(R.id.title_custom);
        // The refresh wrapper is given the status bar tint here, so statusBarTint must already
        // exist; initServices creates it earlier in initContent.
        this.refreshView.bindContent(this.scrollContainer, this.statusBarTint);
        this.refreshView.setCanPull(true);
        if (IntentMatcher.isViewAvailable(this)) {
            this.screenView = (WeatherScreenView) findViewById(R.id.view_page_switcher);
        } else {
            this.screenView = new WeatherScreenView(this);
        }
        this.screenView.setOverScrollRatio(0.0F);
        this.screenView.setOvershootTension(0.0F);
        this.screenView.setOnPageChangedListener(this.eventListener);
        this.screenView.setClipToPadding(true);
        this.screenView.setConfirmHorizontalScrollRatio(1.0F);
        this.screenView.setScreenTransitionType(9);

        this.slidingPanel = (LinearLayout) findViewById(R.id.sliding_panel);
        this.menuButton = (ImageView) findViewById(R.id.menu_button);
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One city opens city search and several open the city manager; refreshPageContent
                // sets the matching button icon for each case. With a null or empty list the click
                // does nothing.
                if (cities != null) {
                    if (cities.size() == 1) {
                        IntentMatcher.openCitySearch(ActivityWeatherView.this, cities);
                    } else if (cities.size() > 1) {
                        IntentMatcher.openCityManager(ActivityWeatherView.this, true);
                    }
                }
            }
        });
        this.menuToggle = (ImageView) findViewById(R.id.toggle_button);
        this.menuToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false lets this button both open and close the list, while the sliding
                // panel's own click below passes true and can only close it.
                ActivityWeatherView.this.toggleCityList(false);
            }
        });
        this.pageIndicator = (CircleIndicator) findViewById(R.id.indicator);
        this.infoPanel = (LinearLayout) findViewById(R.id.weather_info_panel);
        infoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentMatcher.openCityManager(ActivityWeatherView.this, true);
            }
        });
        // Setting a click listener makes an Android view clickable, so clickability is switched
        // off again afterwards and the panel ignores taps unless other code turns it back on.
        infoPanel.setClickable(false);
        this.infoTitle = (TextView) this.infoPanel.findViewById(R.id.weather_info_title);
        this.infoIcon = (ImageView) this.infoPanel.findViewById(R.id.weather_info_icon);
        this.infoTemp = (TextView) this.infoPanel.findViewById(R.id.weather_info_temp);
        this.infoPanel.setAlpha(0.0F);
        this.shareCover = (ShareWaitCover) findViewById(R.id.share_cover);
        this.overlayView = findViewById(R.id.overlay);
        this.slidingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityWeatherView.this.toggleCityList(true);
            }
        });
        this.menuList = (ListView) findViewById(R.id.menu_list);
        this.listLayoutParams = (LinearLayout.LayoutParams) this.menuList.getLayoutParams();
        this.menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long id) {
                // Items are told apart by their displayed text, compared with the same string
                // resources fillMenuList used, so the order of the menu does not matter.
                String selectedItem = ((TextView) view.findViewById(R.id.text)).getText().toString();
                if (selectedItem.equals(ActivityWeatherView.this.getString(R.string.widget_layout_menu))) {
                    IntentMatcher.openSettings(ActivityWeatherView.this);
                }
                if (selectedItem.equals(ActivityWeatherView.this.getString(R.string.statement))) {
                    CityData city = getCity(currentIndex);
                    if (city != null) {
                        WeatherData data = city.getWeatherData();
                        if (data != null) {
                            IntentMatcher.openUrl(ActivityWeatherView.this, data.getStatement());
                        }
                    }
                }
                // Without storage permission nothing happens here; the request-code-2 branch of
                // onRequestPermissionsResult enters screenshot mode once a grant arrives.
                if (selectedItem.equals(ActivityWeatherView.this.getString(R.string.action_share)) && PermissionHelper.checkStoragePermission(ActivityWeatherView.this)) {
                    ActivityWeatherView.this.enterScreenshotMode();
                }
                if (selectedItem.equals(ActivityWeatherView.this.getString(R.string.about))) {
                    IntentMatcher.openAbout(ActivityWeatherView.this);
                }
                if (selectedItem.equals(ActivityWeatherView.this.getString(R.string.widget_layout_location))) {
                    IntentMatcher.openLocationSettings(ActivityWeatherView.this, getCurrentCityId(), cities);
                }
                if (selectedItem.equals(ActivityWeatherView.this.getString(R.string.menu_item_add_city))) {
                    IntentMatcher.openAddCity(ActivityWeatherView.this);
                }
            }
        });
        this.emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        ((Button) this.emptyView.findViewById(R.id.add_city_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentMatcher.openCityManager(ActivityWeatherView.this, false);
            }
        });
        this.fadeAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
        this.fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // While the list is open, list and overlay stay visible on every frame; when
                // closing, they are hidden only on the final frame, at value 1. Each frame sets
                // the indicator's alpha to the value, the overlay's to its complement, and the
                // list's bottom margin to -listHeight × value, so with listHeight 200 at value
                // 0.25 the margin is -50.
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                if (listOpen) {
                    menuList.setVisibility(View.VISIBLE);
                    overlayView.setVisibility(View.VISIBLE);
                } else if (value == 1.0F) {
                    menuList.setVisibility(View.GONE);
                    overlayView.setVisibility(View.GONE);
                }
                pageIndicator.setAlpha(value);
                overlayView.setAlpha(1.0F - value);
                listLayoutParams.bottomMargin = ((int) (-listHeight * value));
                menuList.requestLayout();
            }
        });
    }

    /**
     * Reports whether the first city is a located one, for pageIndicator.setup in onCitiesLoaded.
     * A null or empty list gives false.
     */
    public final boolean isFirstCityCurrent(ArrayList<CityData> list) {
        if (list != null && !list.isEmpty()) {
            return list.get(0).isLocated();
        } else {
            return false;
        }
    }

    /**
     * Weather type codes that have an ambient sound. Every code returning true here is mapped to a
     * sound file by the switch in playWeatherSound; every other code, including those listed
     * explicitly, returns false.
     */
    public final boolean hasWeatherSound(int type) {
        switch (type) {
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
            case 25:
                return true;
            case 3:
            case 14:
            case 15:
            case 16:
            case 17:
            case 22:
            default:
                return false;
        }
    }

    /**
     * Closes the list whenever it is open, whatever hide says; when it is closed, opens it only if
     * hide is false, so calls with hide true can only close. Closing runs the fade forward for 250
     * ms. Opening rebuilds the items, measures the list, parks it fully below the screen, animates
     * the sliding panel back to translation 0 over 100 ms, and only when that ends reverses the
     * fade over 300 ms.
     */
    public final void toggleCityList(boolean hide) {
        int visibility = this.listOpen ? View.GONE : View.VISIBLE;
        if (visibility == View.GONE) {
            this.listOpen = false;
            // Status bar icons are only switched while the info panel is at least partly visible.
            if (this.infoPanel.getAlpha() > 0.0F) {
                this.statusBarTint.setDarkIcons(true);
            }
            this.fadeAnimator.setInterpolator(new EaseOutInterpolator());
            this.fadeAnimator.setDuration(250L);
            this.fadeAnimator.start();
            // Restores the menu icon for the current theme, replacing the close icon set when the
            // list opened.
            if (WidgetSettings.Theme.getMode(this).equals(WidgetSettings.Theme.Mode.LIGHT)) {
                this.menuToggle.setImageResource(R.drawable.ic_menu_light);
            } else {
                this.menuToggle.setImageResource(R.drawable.ic_menu);
            }
        } else if (!hide) {
            this.listOpen = true;
            CityData cityData = getCity(this.currentIndex);
            fillMenuList(this.menuList, cityData == null ? null : cityData);
            // Must follow fillMenuList, because computeListHeight counts the adapter's items. The
            // negative margin hides the list before the reverse fade brings it up.
            this.listHeight = computeListHeight();
            this.listLayoutParams.bottomMargin = (-this.listHeight);
            this.menuList.requestLayout();
            if (this.infoPanel.getAlpha() > 0.0F) {
                this.statusBarTint.setDarkIcons(false);
            }
            // Cancelling first stops a running panel animation from fighting this one and from
            // firing its own end listener.
            this.slidingPanel.animate().cancel();
            this.slidingPanel.animate().translationY(0.0F).setDuration(100L).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeAnimator.setInterpolator(new PanelInterpolator());
                    fadeAnimator.setDuration(300L);
                    fadeAnimator.reverse();
                    menuToggle.setImageResource(R.drawable.ic_close_night);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    /**
     * Runs once, from the idle handler queued in onCreate. Order matters: the layout is set before
     * initViews looks views up, initServices creates the sensor manager and status bar tint before
     * initViews and the listener registration use them, and the city id comes from the state
     * retained across a configuration change, falling back to the launching intent. Without the
     * required permissions, the permission dialog is shown instead of the wake broadcast.
     */
    public void initContent() {
        setContentView(R.layout.main);
        // Adds one to the stored launch count each time the content is built.
        WidgetSettings.General.setLaunchCount(this, (WidgetSettings.General.getLaunchCount(this) + 1));
        if (IntentMatcher.hasRequiredPermissions(this)) {
            // The chained assignment stores the current location permission state in
            // locationGranted and copies it into locationAsked.
            this.locationAsked = this.locationGranted = PermissionHelper.hasLocationPermission(this);
            this.wakeTask = new WakeTask();
            this.wakeTask.executeOnExecutor(IntentMatcher.EXECUTOR, new Void[0]);
        } else {
            showPermissionDialog();
        }
        RetainedState Rs = (RetainedState) getLastNonConfigurationInstance();
        initServices();
        initViews();
        loadDimensions();
        if (Rs != null) {
            cityId = Rs.cityId;
        } else {
            cityId = readCityIdFromIntent();
        }
        // Sensor type 1 is delivered at game rate to the shared handler; pauseScreen unregisters
        // it and onResume registers it again.
        sensorManager.registerListener(sensorHandler, sensorManager.getDefaultSensor(1), SensorManager.SENSOR_DELAY_GAME);
        slideOffset = getResources().getDimensionPixelSize(R.dimen.sliding_panel_offset);
    }

    /**
     * Tear-down called from onDestroy once initialized: dismisses a showing permission dialog and
     * stops the content observers that initServices registered.
     */
    public void hideDialogs() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (locationWatcher != null) {
            locationWatcher.unregister();
        }
    }

    /**
     * Undoes transient UI state on pause: closes the menu, leaves screenshot mode and restores the
     * page, hides the share cover, stops sensor events and pauses every page's animation. Hiding
     * the cover here sets waitCoverHidden, so a share still in progress ends with the failure
     * toast.
     */
    public void pauseScreen() {
        toggleCityList(true);
        if (inScreenshotMode) {
            exitScreenshotMode();
            WeatherScrollView weatherScrollView = getPageView(this.currentIndex);
            if (weatherScrollView != null) {
                weatherScrollView.restoreAfterShot();
            }
        }
        if (this.shareCover.getVisibility() != View.GONE) {
            hideWaitCover();
        }
        sensorManager.unregisterListener(sensorHandler);
        stopPageTimers();
    }

    /**
     * Called by the idle handler after initContent. Without the required permissions it only marks
     * the view ready. With a city list already present it refreshes the title and animations for
     * the focused page and asks maybeRefresh whether its data is stale; otherwise it starts
     * loading cities. Afterwards each page whose city already holds weather data is redrawn.
     */
    public void reloadCities() {
        if (IntentMatcher.hasRequiredPermissions(this)) {
            LayoutHelper.fitSystemWindow(this, this.contentFrame);
            LayoutHelper.fitStatusBar(this, this.infoPanel);
            ArrayList weatherList;
            if (this.cities != null && this.cities.size() != 0) {
                weatherList = new ArrayList();
                for (int i = 0; i < this.cities.size(); i++) {
                    CityData cityData = this.cities.get(i);
                    if ((cityData != null) && (cityData.getWeatherData() != null)) {
                        weatherList.add(cityData.getWeatherData());
                    }
                }
                updateTitle(this.currentIndex);
                refreshPageViews(this.currentIndex);
                synchronized (LOCK) {
                    // With no city carrying weather yet, maybeRefresh receives null, which it
                    // treats as stale whenever an auto-refresh mode is on.
                    if (weatherList.isEmpty()) {
                        maybeRefresh(null);
                    } else if (weatherList.size() > this.currentIndex) {
                        maybeRefresh((WeatherData) weatherList.get(this.currentIndex));
                    }
                }
            } else {
                loadCityData();
            }
            updateHolders();
            for (int i = 0; i < this.screenView.getChildCount(); i++) {
                CityData cityData = getCity(i);
                if ((cityData != null) && (cityData.getWeatherData() != null)) {
                    refreshPage(i);
                }
            }
        }
        this.viewReady = true;
    }

    /**
     * First tick after one minute, then one every minute; each tick runs maybeRefresh and
     * refreshPage on the UI thread through scheduleTimer.
     */
    public final void startMinuteRefresh() {
        scheduleTimer(60000L, 60000L);
    }

    /**
     * Called from onStop so the next onResume redoes its resume work.
     */
    public void stopViewReady() {
        this.viewReady = false;
    }

    /**
     * Pauses the animation of every existing page; a null pager is tolerated because onPause can
     * run before initViews.
     */
    public final void stopPageTimers() {
        if (this.screenView != null) {
            for (int i = 0; i < this.screenView.getChildCount(); i++) {
                WeatherScrollView weatherScrollView = getPageView(i);
                if (weatherScrollView != null) {
                    weatherScrollView.pauseAnimation();
                }
            }
        }
    }

    /**
     * Rebuilds the shared sensor handler's set from scratch with the current background and sky
     * background of every page, skipping nulls, so it only holds drawables of pages that exist
     * now. selectPage and onCitiesLoaded call it after releasing or preloading pages.
     */
    public final void recycleBackgrounds() {
        sensorHandler.clear();
        for (int i = 0; i < this.screenView.getChildCount(); i++) {
            WeatherScrollView weatherScrollView = getPageView(i);
            if (weatherScrollView != null) {
                if (weatherScrollView.getCurrentPageBackground() != null) {
                    sensorHandler.add(weatherScrollView.getCurrentPageBackground());
                }
                if (weatherScrollView.getCurrentPageSkyBackground() != null) {
                    sensorHandler.add(weatherScrollView.getCurrentPageSkyBackground());
                }
            }
        }
    }

    /**
     * Stops, releases and clears the player, so repeated calls are harmless and playWeatherSound
     * always starts from no sound.
     */
    public final void releaseSound() {
        if (this.ambientSound != null) {
            this.ambientSound.stop();
            this.ambientSound.release();
            this.ambientSound = null;
        }
    }

    /**
     * Reorders a page's sections only when its stored order differs from the order saved in
     * settings, so unchanged pages are not rebuilt.
     */
    public final void refreshPageOrder(WeatherScrollView weatherScrollView) {
        if (weatherScrollView != null) {
            if (!weatherScrollView.getWeatherViewOrder().equals(WidgetSettings.General.getWeatherViewOrder(this))) {
                weatherScrollView.reorderViews();
            }
        }
    }

    /**
     * Starts an asynchronous city list load whose result arrives in onCitiesLoaded. On the very
     * first call, while the focused page is unset or the first one, the cached located city is
     * shown right away so the screen is not empty during the load.
     */
    public final void loadCityData() {
        if (this.needsInitialCity && (this.currentIndex == -1 || this.currentIndex == 0)) {
            this.needsInitialCity = false;
            CityData cacheCity = CurrentCityStore.load(this);
            if (cacheCity != null) {
                ArrayList<CityData> cachedList = new ArrayList();
                cachedList.add(cacheCity);
                // On that first call pendingRequest still holds its initial null, so this null
                // callback passes the token check in onCitiesLoaded. The cache has to be delivered
                // before the new token is created below, or it would be discarded.
                this.eventListener.onCitiesLoaded(cachedList, 0, null);
            }
        }
        // A fresh object per request invalidates any earlier request still in flight.
        this.pendingRequest = new Object();
        this.cityDataManager.loadCities(this.eventListener, this.pendingRequest);
    }

    /**
     * Does nothing until the purchase check has finished. Ad-free users get ads disabled and the
     * page's ad data cleared; others have an ad loaded for the page's city at the screen size and
     * language, with eventListener as the listener whose onAdLoaded fills the page.
     */
    public final void updateAds(int idx) {
        if (!this.billingReady) {
            return;
        }
        if (this.adFree) {
            AdManager adManager = new AdManager(this);
            adManager.disableAds();
            WeatherScrollView weatherScrollView = getPageView(idx);
            if (weatherScrollView != null) {
                weatherScrollView.adView.setAdvertismentData(null);
            }
        } else {
            CityData cityData = getCity(idx);
            WeatherScrollView weatherScrollView = getPageView(idx);
            if (cityData != null) {
                PageAdLoader.load(this, this.eventListener, DeviceInfo.getScreenWidth(this), DeviceInfo.getScreenHeight(this), IntentMatcher.getLanguage(this), weatherScrollView);
                if (weatherScrollView != null) {
                    weatherScrollView.showAdvert(this);
                    new AdManager(this).show(weatherScrollView.adContainer);
                }
            }
        }
    }

    /**
     * Loads the focused city's weather without forcing a refresh; the result goes through
     * WeatherLoadCallback into onWeatherUpdated.
     */
    public final void fetchCurrentWeather() {
        this.localizer.load(getCurrentCityId(), new WeatherLoadCallback(), false);
    }

    /**
     * Explicit broadcast to ReceiverUpdateWeather in this package, since the class name is set on
     * the intent. WakeTask sends it off the main thread.
     */
    public final void sendWakeBroadcast() {
        Intent i = new Intent("pro.caltalio.miweather8.FROM_FOREGROUND_TO_WAKE_BACKGROUND");
        i.setClassName(getPackageName(), ReceiverUpdateWeather.class.getName());
        sendBroadcast(i);
    }

    /**
     * Runs in onCreate before any view is inflated, so the chosen style applies to the layout set
     * later in initContent.
     */
    public final void applyTheme() {
        boolean light = WidgetSettings.Theme.getMode(this) == WidgetSettings.Theme.Mode.LIGHT;
        if (light) {
            setTheme(R.style.AppTheme_Light_NoActionBar);
        } else {
            setTheme(R.style.AppTheme_Night_NoActionBar);
        }
    }

    /**
     * Moves the sliding panel by the scroll delta times dragRatio. For example, with translation
     * 10, delta 40, ratio 0.5 and slideOffset 40, the panel moves to 30; a further delta of 40
     * would give 50, clamped to 40. Scrolling the other way only moves it in updispeardownshow
     * mode, clamped at 0.
     */
    public final void onDragPanel(float dist, boolean scrollBottom) {
        if (dist > 0.0F) {
            if ((TextUtils.equals(this.pageMode, "onlyfirst")) || (TextUtils.equals(this.pageMode, "updispeardownshow"))) {
                float tmp = this.slidingPanel.getTranslationY() + dist * this.dragRatio;
                tmp = Math.min(tmp, this.slideOffset);
                this.slidingPanel.setTranslationY(tmp);
                // Passing half of slideOffset while moving down clears panelCollapsed, unless the
                // page is back at its top.
                if ((tmp >= this.slideOffset / 2) && (!scrollBottom)) {
                    this.panelCollapsed = false;
                }
            }
        } else if (TextUtils.equals(this.pageMode, "updispeardownshow")) {
            float tmp = this.slidingPanel.getTranslationY() + dist * this.dragRatio;
            tmp = Math.max(tmp, 0.0F);
            this.slidingPanel.setTranslationY(tmp);
            // Dropping below half of slideOffset while moving up marks the panel collapsed.
            if ((tmp < this.slideOffset / 2) && (!this.panelCollapsed)) {
                this.panelCollapsed = true;
            }
        }
        // In onlyfirst mode, reaching the top of the page snaps the panel back to 0 over 300 ms
        // and marks it collapsed.
        if ((TextUtils.equals(this.pageMode, "onlyfirst")) && (scrollBottom)) {
            this.slidingPanel.animate().cancel();
            this.slidingPanel.animate().translationY(0.0F).setDuration(300L).setListener(null).start();
            if (!this.panelCollapsed) {
                this.panelCollapsed = true;
            }
        }
    }

    /**
     * Acts only for the focused page: pauses the animation of every page, then resumes the focused
     * one, so at most one page animates. An out-of-range index or an unavailable view leaves all
     * pages paused.
     */
    public final void refreshPageViews(int idx) {
        if (idx != this.currentIndex) {
            return;
        }
        WeatherScrollView weatherScrollView;
        if ((this.currentIndex < 0) || (this.currentIndex >= this.screenView.getChildCount()) || (!IntentMatcher.isViewAvailable(this))) {
            weatherScrollView = null;
        } else {
            weatherScrollView = (WeatherScrollView) this.screenView.getChildAt(this.currentIndex).findViewById(R.id.weather_content_scrollview);
        }
        for (int i = 0; i < this.screenView.getChildCount(); i++) {
            WeatherScrollView scrollView = (WeatherScrollView) this.screenView.getChildAt(i).findViewById(R.id.weather_content_scrollview);
            if (scrollView != null) {
                scrollView.pauseAnimation();
            }
        }
        if (weatherScrollView != null) {
            weatherScrollView.resumeAnimation();
        }
    }

    /**
     * Share is offered only when the city has weather data. The String array is sized to the list
     * so toArray fills it in place, and a null ListView is tolerated by skipping the adapter.
     */
    public final void fillMenuList(ListView list, CityData cityData) {
        ArrayList<String> menuNames = new ArrayList();
        WeatherData weatherData = cityData != null ? cityData.getWeatherData() : null;
        menuNames.add(getString(R.string.widget_layout_menu));
        if (weatherData != null) {
            menuNames.add(getString(R.string.action_share));
        }
        menuNames.add(getString(R.string.about));
        menuNames.add(getString(R.string.widget_layout_location));
        menuNames.add(getString(R.string.menu_item_add_city));
        String[] items = new String[menuNames.size()];
        if (list != null) {
            list.setAdapter(new MenuAdapter(this, R.layout.app_custom_menu_item, R.id.text, menuNames.toArray(items)));
            list.setDividerHeight(1);
        }
    }

    /**
     * Only the focused page writes the title: the formatted update time when realtime data exists,
     * otherwise an empty title. Unknown indexes leave the title untouched.
     */
    public final void updateTitle(int index) {
        CityData city = getCity(index);
        if (city != null) {
            WeatherData data = city.getWeatherData();
            int cityIdx = index;
            if (cityIdx != this.currentIndex) {
                return;
            }
            if (data == null || data.getRealtime() == null) {
                this.titleView.setText("");
            } else {
                titleView.setText(IntentMatcher.formatUpdateTime(data.getUpdateTime(), this));
            }
        }
    }

    /**
     * Turns pull-to-refresh and horizontal paging on or off together; screenshot mode disables
     * both while capturing.
     */
    public final void setScrollEnabled(boolean enabled) {
        this.refreshView.setCanPull(enabled);
        this.screenView.setCanScroll(enabled);
    }

    /**
     * A null city hides the panel. Name is always set; temperature and icon only when realtime
     * data exists, so a city without it keeps the previous icon and temperature.
     */
    public final void updateInfoPanel(CityData _cityData) {
        if (_cityData == null) {
            this.infoPanel.setVisibility(View.GONE);
            return;
        }
        this.infoPanel.setVisibility(View.VISIBLE);
        this.infoTitle.setText(_cityData.getName());
        WeatherData wData = _cityData.getWeatherData();
        RealtimeData weatherData = wData == null ? null : wData.getRealtime();
        if (weatherData != null) {
            this.infoTemp.setText(getString(R.string.wather_misc_temperature, new Object[]{WeatherData.formatTemperature(weatherData.getTemperature(), this)}));
            ImageLoader.with(this).load(WeatherIconUri.get(this, weatherData.getWeatherType(), WeatherData.isNight(this, wData.getSunInfo()))).into(this.infoIcon);
        }
    }

    /**
     * Maps a scroll offset to the info panel's alpha. With a 400 px header, fadeStart is 320 and
     * fadeRange 20; onScrollChanged passes t - 320, so at t = 330 the offset is 10 and the alpha
     * 0.5. Offsets of fadeStart or more give 1. In the light theme, status bar icons turn dark as
     * soon as the ratio is above zero.
     */
    public final void updateFade(int y) {
        float fadeRatio;
        if (y < this.fadeStart) {
            fadeRatio = (float) y / this.fadeRange;
        } else {
            fadeRatio = 1.0F;
        }
        if (WidgetSettings.Theme.getMode(this) == WidgetSettings.Theme.Mode.LIGHT) {
            if (fadeRatio > 0.0F) {
                this.statusBarTint.setDarkIcons(true);
            } else {
                this.statusBarTint.setDarkIcons(false);
            }
        }
        this.infoPanel.setAlpha(fadeRatio);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it, so resources
        // resolve with the locale it selects.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Redraws a page with the default show type.
     */
    public final void refreshPage(int pageIdx) {
        refreshPageContent(pageIdx, WeatherData.DEFAULT_SHOW_TYPE);
    }

    /**
     * Pushes a city's data into every section of its page and wires their listeners. Title and
     * animation state are updated first, even when there is no page; nothing else happens without
     * a page or weather data. The info panel and ambient sound are updated only for the focused
     * page.
     */
    public final void refreshPageContent(int pageIdx, int refreshType) {
        CityData cityData = getCity(pageIdx);
        WeatherScrollView weatherScrollView = getPageView(pageIdx);
        updateTitle(pageIdx);
        refreshPageViews(pageIdx);
        if (weatherScrollView == null) {
            return;
        }
        WeatherData weatherData = null;
        if ((cityData != null) && (IntentMatcher.isViewAvailable(this))) {
            weatherData = cityData.getWeatherData();
        }
        if (weatherData == null) {
            return;
        }
        // Any city with data hides the empty view and shows the sliding panel.
        this.emptyView.setVisibility(View.GONE);
        this.slidingPanel.setVisibility(View.VISIBLE);
        boolean isLight = WidgetSettings.Theme.getMode(this).equals(WidgetSettings.Theme.Mode.LIGHT);
        // The icon follows the same split as the menu button's click: one city versus several.
        if (this.cities.size() == 1) {
            this.menuButton.setImageResource(isLight ? R.drawable.ic_item_delete_light : R.drawable.ic_item_delete);
        } else if (this.cities.size() > 1) {
            this.menuButton.setImageResource(isLight ? R.drawable.ic_menu_show_1 : R.drawable.ic_menu_show_1_night);
        }
        weatherScrollView.headerContainer.setVisibility(View.VISIBLE);
        weatherScrollView.realtimeView.setIsNight(WeatherData.isNight(this, weatherData.getSunInfo()));
        weatherScrollView.realtimeView.setShowType(refreshType);
        weatherScrollView.realtimeView.setCityName(cityData.getName());
        weatherScrollView.realtimeView.setCountryName(cityData.getCountry());
        weatherScrollView.realtimeView.setOnAlertClickRunnable(new Runnable() {
            @Override
            public void run() {
                IntentMatcher.openAlerts(ActivityWeatherView.this, cityData.getName(), cityData.getWeatherData());
            }
        });
        weatherScrollView.realtimeView.setData(cityData);
        weatherScrollView.hourlyView.setData(cityData);
        weatherScrollView.dailyView.setShowType(refreshType);
        weatherScrollView.dailyView.setData(weatherData);
        weatherScrollView.aqiView.setData(cityData);
        weatherScrollView.indexView.setData(cityData);
        weatherScrollView.detailView.setData(cityData);
        // Night state and weather are read back from realtimeView, so its setData call above must
        // come first.
        weatherScrollView.backgroundView.setNight(weatherScrollView.realtimeView.getIsNight(), pageIdx);
        weatherScrollView.backgroundView.setWeather(weatherScrollView.realtimeView.getWeatherType(), weatherScrollView.realtimeView.getWindPower(), pageIdx);
        weatherScrollView.hourlyView.setOnSpiderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityWeatherView.this.showIconDialog();
            }
        });
        weatherScrollView.dailyView.setOnSpiderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityWeatherView.this.showIconDialog();
            }
        });
        weatherScrollView.detailView.setOnSpiderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityWeatherView.this.showStyleDialog();
            }
        });

        weatherScrollView.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentMatcher.openDetail(ActivityWeatherView.this, cityData);
            }
        });

        weatherScrollView.moreButton.setVisibility(View.VISIBLE);

        // Source click and long-press listeners are attached only when a statement exists; the
        // empty case hides sourceLayout below.
        final String statement = weatherData.getStatement();
        if (!TextUtils.isEmpty(statement)) {
            weatherScrollView.sourceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentMatcher.openUrl(ActivityWeatherView.this, statement);
                }
            });
            weatherScrollView.detailView.setOnSpiderLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    IntentMatcher.openUrl(ActivityWeatherView.this, statement);
                    return false;
                }
            });
        }

        weatherScrollView.styleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStyleDialog();
            }
        });
        if (TextUtils.isEmpty(statement)) {
            weatherScrollView.sourceLayout.setVisibility(View.GONE);
        } else {
            weatherScrollView.sourceLayout.setVisibility(View.VISIBLE);
            // The source icon is chosen from the source type AlertIcons derives from the
            // statement.
            weatherScrollView.sourceIcon.setImageResource(AlertIcons.getIconRes(((AlertIcons.getSourceType(weatherData.getStatement())))));
        }
        // Only the focused page updates the shared info panel and starts its sound; other pages
        // are drawn silently.
        if (this.currentIndex == pageIdx) {
            updateInfoPanel(getCity(this.currentIndex));
            playWeatherSound(weatherData);
        }
        weatherScrollView.findViewById(R.id.weather_content).setVisibility(View.VISIBLE);
        // Section order is checked last, once the page content is visible.
        refreshPageOrder(weatherScrollView);
    }

    /**
     * Captures the focused page as a scaled bitmap and saves it in the background. It closes the
     * menu, prepares the page, disables scrolling, adds bottom padding and shows the share cover
     * before drawing. A second call while already in screenshot mode is ignored, as is a missing
     * page.
     */
    public final void enterScreenshotMode() {
        toggleCityList(true);
        if (!this.inScreenshotMode) {
            WeatherScrollView weatherScrollView = getPageView(this.currentIndex);
            if (weatherScrollView != null) {
                weatherScrollView.prepareForShot();
                setScrollEnabled(false);
                this.screenView.setPadding(this.screenView.getPaddingLeft(), this.screenView.getPaddingTop(), this.screenView.getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.snap_screen_padding_bottom));
                this.inScreenshotMode = true;
                this.waitCoverHidden = false;
                this.shareCover.setVisibility(View.VISIBLE);
                // Caps the bitmap width at 700 px on high-resolution devices or 640 px otherwise:
                // a 1080 px page gives 700 / 1080, about 0.648, while a 600 px page would give
                // more than 1 and is clamped to full size.
                float scale = (DeviceInfo.isHighResolution() ? 700.0F : 640.0F) / weatherScrollView.getWidth();
                scale = scale > 1.0F ? 1.0F : scale;
                IntentMatcher.requestRelayout(this.screenView);
                Bitmap bmp = captureScreenshot(scale, weatherScrollView);
                ScreenshotTask task = new ScreenshotTask();
                task.setBitmap(bmp);
                task.execute((Void[]) null);
                // The bitmap is already captured, so scrolling and padding are restored right away
                // while saving continues; the page stays in its prepared state until the share
                // listener or pauseScreen calls restoreAfterShot.
                exitScreenshotMode();
            }
        }
    }

    /**
     * Reuses one Timer for all tasks; onPause cancels it and nulls the field, because a cancelled
     * java.util.Timer cannot accept new tasks. The task hops to the UI thread so view updates
     * happen there.
     */
    public final void scheduleTimer(long delay, long period) {
        if (this.refreshTimer == null) {
            this.refreshTimer = new Timer();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ActivityWeatherView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Size checks cover a tick that lands before cities are loaded;
                        // refreshPage itself returns early for an index with no page.
                        if ((cities != null) && (cities.size() > 0) && (currentIndex < cities.size())) {
                            WeatherData data = cities.get(currentIndex).getWeatherData();
                            maybeRefresh(data);
                        }
                        refreshPage(currentIndex);
                    }
                });
            }
        };
        // A positive period repeats at a fixed rate; zero or less runs once, as onResume does with
        // a 500 ms delay.
        if (period > 0L) {
            this.refreshTimer.scheduleAtFixedRate(task, delay, period);
        } else {
            this.refreshTimer.schedule(task, delay);
        }
    }

    /**
     * Builds the bottom-anchored permission dialog once and reuses it. It cannot be cancelled by
     * back or outside taps, so the user has to choose: confirm requests permissions, refuse closes
     * the activity.
     */
    public final void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new Dialog(this, R.style.PermissionDialogStyle);
            permissionDialog.setContentView(R.layout.permission_req_dialog_view);
            Window window = permissionDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.alpha = 0.9F;
            permissionDialog.setCancelable(false);
            TextView title = (TextView) permissionDialog.findViewById(R.id.dialogTitle);
            title.setText(R.string.permission_dialog_title);
            TextView content = (TextView) permissionDialog.findViewById(R.id.dialogText);
            content.setText(R.string.permission_dialog_content);
            content.setVisibility(View.VISIBLE);
            Button button1 = (Button) permissionDialog.findViewById(R.id.dialog_button_positive);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The location state is read right after the request is issued; a grant that
                    // arrives later is handled by request code 1 in onRequestPermissionsResult,
                    // which loads cities there.
                    IntentMatcher.requestPermissions(ActivityWeatherView.this);
                    permissionDialog.cancel();
                    locationGranted = PermissionHelper.hasLocationPermission(ActivityWeatherView.this);
                    locationAsked = locationGranted;
                    if (locationGranted) {
                        loadCityData();
                    }
                }
            });
            button1.setText(R.string.permission_dialog_confirm_button);
            button1.setVisibility(View.VISIBLE);
            Button button2 = (Button) permissionDialog.findViewById(R.id.dialog_button_negative);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog.cancel();
                    ActivityWeatherView.this.finish();
                }
            });
            button2.setText(R.string.permission_dialog_refuse_button);
            button2.setVisibility(View.VISIBLE);
        }
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * Lets the user pick a global icon style from the weather_spider arrays. The current style is
     * located in the values array to preselect its entry; a selection stores the matching value
     * and refreshes the focused city only if it differs from the preselected index.
     */
    public final void showIconDialog() {
        final String[] arrayValues = getResources().getStringArray(R.array.weather_spider_values);
        int selectedIcon = WidgetSettings.indexOf(arrayValues, IntentMatcher.getIconStyle(this));
        // An unknown stored style is replaced by the first value and the dialog preselects index
        // 0; because selectedIcon stays -1, choosing that first entry still counts as a change and
        // refreshes.
        if (selectedIcon == -1) {
            IntentMatcher.setIconStyle(this, arrayValues[0]);
        }
        ChoiceDialog2 dialog = ChoiceDialog2.newInstance(R.string.spider_chooser_title, R.array.weather_spider_entries, selectedIcon != -1 ? selectedIcon : 0);
        dialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onSelected(int selection) {
                IntentMatcher.setIconStyle(ActivityWeatherView.this, arrayValues[selection]);
                if (selectedIcon != selection) {
                    localizer.refresh(eventListener, getCity(currentIndex));
                }
            }
        });
        dialog.show(getFragmentManager(), "mWeatherSpider");
    }

    /**
     * Same flow as showIconDialog (both choose the current city's source), but the style is
     * matched case-insensitively through indexOfString.
     */
    public final void showStyleDialog() {
        // The style is stored per city, keyed by the focused city's id captured here, so a page
        // change while the dialog is open still writes to the original city.
        final String cityID = getCurrentCityId();
        final String[] arrayValues = getResources().getStringArray(R.array.weather_spider_values);
        int selectedIcon = indexOfString(arrayValues, IntentMatcher.getWidgetStyle(this, cityID));
        if (selectedIcon == -1) {
            IntentMatcher.setWidgetStyle(this, cityID, arrayValues[0]);
        }
        ChoiceDialog2 dialog = ChoiceDialog2.newInstance(R.string.widget_style_chooser_title, R.array.weather_spider_entries, selectedIcon != -1 ? selectedIcon : 0);
        dialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onSelected(int selection) {
                IntentMatcher.setWidgetStyle(ActivityWeatherView.this, cityID, arrayValues[selection]);
                if (selectedIcon != selection) {
                    localizer.refresh(eventListener, getCity(currentIndex));
                }
            }
        });
        dialog.show(getFragmentManager(), "mWeatherSpider");
    }

    /**
     * Draws the page's weather content into a new ARGB_8888 bitmap scaled by ratio: a 1080 × 3000
     * view at 0.648 gives a 699 × 1944 bitmap, and the canvas scale makes the full drawing fit.
     * Returns null for a null page.
     */
    public final Bitmap captureScreenshot(float ratio, WeatherScrollView scrollView) {
        if (scrollView == null) {
            return null;
        }
        View contentView = scrollView.findViewById(R.id.weather_content);
        Bitmap oBitmap = Bitmap.createBitmap((int) (contentView.getWidth() * ratio), (int) (contentView.getHeight() * ratio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oBitmap);
        canvas.scale(ratio, ratio);
        contentView.draw(canvas);
        return oBitmap;
    }

    public final void updateHolders() {
        for (int i = 0; i < this.screenView.getChildCount(); i++) {
            WeatherScrollView weatherScrollView = (WeatherScrollView) this.screenView.getChildAt(i).findViewById(R.id.weather_content_scrollview);
        }
    }

    /**
     * Handles a page change after currentIndex has been updated. Every page is reset; pages within
     * one position of the new one are preloaded and the rest released, so selecting page 3
     * preloads 2, 3 and 4 and releases 0, 1, 5 and beyond. Then the sensor set, ads, title,
     * animation, staleness check, info panel and sound follow the new page.
     */
    public final void selectPage(int position) {
        CityData cityData = getCity(position);
        WeatherData weatherData = cityData != null ? cityData.getWeatherData() : null;
        for (int i = 0; i < this.screenView.getChildCount(); i++) {
            WeatherScrollView weatherScrollView = getPageView(i);
            if (weatherScrollView != null) {
                weatherScrollView.resetState();
                if (Math.abs(position - i) >= 2) {
                    weatherScrollView.releaseResources();
                }
                if (Math.abs(position - i) <= 1) {
                    weatherScrollView.preload(i);
                }
            }
        }
        recycleBackgrounds();
        WeatherScrollView weatherScrollView = getPageView(position);
        if (weatherScrollView != null) {
            weatherScrollView.setScrollViewListener(this.eventListener);
            weatherScrollView.hourlyView.reset();
            refreshPageOrder(weatherScrollView);
        }
        updateAds(position);
        updateTitle(position);
        refreshPageViews(position);
        maybeRefresh(weatherData);
        updateInfoPanel(cityData);
        playWeatherSound(weatherData);
    }

    /**
     * Applies a single weather result to the city with the same id, ignoring results for unknown
     * cities or with an update time equal to the stored one, so repeated deliveries of the same
     * data do not redraw the page.
     */
    public void onWeatherUpdated(WeatherData weatherInfo) {
        if ((weatherInfo == null) || (this.cities == null)) {
            return;
        }
        int position = indexOfCity(weatherInfo.getCityId());
        if (position == -1) {
            return;
        }
        WeatherData old = this.cities.get(position).getWeatherData();
        if ((old == null) || (old.getUpdateTime() != weatherInfo.getUpdateTime())) {
            replaceCityData(weatherInfo);
            refreshPage(position);
            // The first city's data is stored so loadCityData can show it at once on the next
            // start.
            if (position == 0) {
                CurrentCityStore.save(this, this.cities.get(0));
            }
        }
    }

    /**
     * Triggers a background refresh when data is missing or stale: older than 1,800,000 ms, 30
     * minutes, in the normal auto-refresh mode, or 60,000 ms, one minute, in frequent mode. With
     * both modes off nothing happens, even for null data.
     */
    public final void maybeRefresh(WeatherData weatherData) {
        if (WidgetSettings.AutoRefresh.isEnabled(this)) {
            if ((weatherData == null) || (System.currentTimeMillis() - weatherData.getUpdateTime() > 1800000L)) {
                this.eventListener.onRefresh(false);
            }
        } else if (WidgetSettings.AutoRefresh.isFrequent(this)) {
            if ((weatherData == null) || (System.currentTimeMillis() - weatherData.getUpdateTime() > 60000L)) {
                this.eventListener.onRefresh(false);
            }
        }
    }

    /**
     * Replaces any playing sound with the one for the current realtime weather type. Missing
     * weather data or a type without a sound leaves silence. Every type accepted by
     * hasWeatherSound maps to wind.ogg, rain.ogg or thunder.mp3 in the switch below.
     */
    public final void playWeatherSound(WeatherData weatherData) {
        releaseSound();
        if (weatherData == null) {
            return;
        }
        RealtimeData weatherInfo = weatherData.getRealtime();
        int weathertype = WeatherIcons.TYPE_UNKNOWN;
        if (null != weatherInfo) {
            weathertype = weatherInfo.getWeatherType();
        }
        if (!hasWeatherSound(weathertype)) {
            return;
        }
        // Sound plays only when the stored sound mode is non-zero and IntentMatcher.isSoundEnabled
        // also allows it.
        if ((WidgetSettings.General.getSoundMode(this) != 0) &&
                (IntentMatcher.isSoundEnabled(this))) {
            if (weathertype == WeatherIcons.TYPE_UNKNOWN) {
                releaseSound();
                return;
            }
            String soundFile = null;
            switch (weathertype) {
                case 2:
                case 13:
                case 18:
                case 19:
                case 20:
                case 21:
                case 23:
                case 24:
                    soundFile = "wind.ogg";
                    break;
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 25:
                    soundFile = "rain.ogg";
                    break;
                case 7:
                    soundFile = "thunder.mp3";
                    break;
                case 3:
                case 14:
                case 15:
                case 16:
                case 17:
                case 22:
                default:
                    releaseSound();
                    return;
            }
            if (TextUtils.isEmpty(soundFile)) {
                return;
            }
            this.ambientSound = SoundPlayer.play(this, soundFile);
        }
    }

    /**
     * Hides the share cover and records that it was hidden, which the share listener reads as a
     * cancelled share.
     */
    public final void hideWaitCover() {
        this.shareCover.setVisibility(View.GONE);
        this.waitCoverHidden = true;
    }

    /**
     * Stores new weather on every entry with a matching city id whose update time differs, leaving
     * entries with identical data untouched. Null entries are skipped, and a null list or null
     * data does nothing.
     */
    public final void replaceCityData(WeatherData data) {
        if ((this.cities == null) || (data == null)) {
            return;
        }
        if (-1 != indexOfCity(data.getCityId())) {
            for (int i = 0; i < this.cities.size(); i++) {
                if ((this.cities.get(i) == null) || (!this.cities.get(i).getCityId().equals(data.getCityId()))) {
                    continue;
                }
                WeatherData old = this.cities.get(i).getWeatherData();
                if ((old == null) || (old.getUpdateTime() != data.getUpdateTime())) {
                    this.cities.get(i).setWeatherData(data);
                }
            }
        }
    }

    /**
     * Restores scrolling and removes the bottom padding added for the screenshot; the page's own
     * prepared state is restored separately through restoreAfterShot.
     */
    public final void exitScreenshotMode() {
        setScrollEnabled(true);
        this.screenView.setPadding(this.screenView.getPaddingLeft(), this.screenView.getPaddingTop(), this.screenView.getPaddingRight(), 0);
        IntentMatcher.requestRelayout(this.screenView);
        this.inScreenshotMode = false;
    }

    /**
     * Widget detail intents carry the city id under cityID, every other intent under
     * intent_key_city_id; returns null when the extra is absent.
     */
    public final String readCityIdFromIntent() {
        Intent i = getIntent();
        String action = i.getAction();
        String key;
        if ((action != null) && (action.equals("pro.caltalio.miweather8.widget_weather_detail"))) {
            key = "cityID";
        } else {
            key = "intent_key_city_id";
        }
        return i.getStringExtra(key);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the billing helper so purchase flows can finish.
        super.onActivityResult(requestCode, resultCode, data);
        this.billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: leave screenshot mode, then hide the share cover,
        // then close the menu, and only then scroll or leave the page.
        if (this.inScreenshotMode) {
            exitScreenshotMode();
            WeatherScrollView weatherScrollView = getPageView(this.currentIndex);
            if (weatherScrollView != null) {
                weatherScrollView.restoreAfterShot();
            }
        } else if (this.shareCover != null && (this.shareCover.getVisibility() != View.GONE)) {
            hideWaitCover();
        } else if (this.listOpen) {
            toggleCityList(true);
        } else {
            WeatherScrollView weatherScrollView = getPageView(this.currentIndex);
            if (weatherScrollView != null) {
                // A scrolled page is first smoothly scrolled to its top; only a page already at
                // the top lets the activity close. Without a page view back does nothing.
                if (weatherScrollView.getScrollY() > 0) {
                    weatherScrollView.post(() -> weatherScrollView.smoothScrollTo(0, 0));
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    /**
     * Applies the theme and window background, then defers content set-up to an idle handler so
     * the first frame is not held back. The billing helper starts and queries purchases right
     * away, and the ad manager is initialised.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        getWindow().getDecorView().setBackgroundColor(IntentMatcher.resolveColor(this, R.attr.windowBackground));
        getWindow().getDecorView().setBackground(getResources().getDrawable(R.drawable.background_window));
        // Translucent status bar is requested only from API 19 on, where the flag is available.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        WeatherApplication.initialize(getApplicationContext());
        this.initialized = false;
        // Returning false removes the handler after its first run, so the deferred set-up happens
        // only once per activity.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                initContent();
                startMinuteRefresh();
                reloadCities();
                initialized = true;
                return false;
            }
        });
        (this.billingHelper = BillingManager.create(this, WeatherApplication.get(this).getPublicKey())).start();
        // The helper is cast back to BillingManager to issue the purchase query;
        // PurchaseCheckListener applies the result, and onResume repeats the same query.
        BillingManager bm = (BillingManager) this.billingHelper;
        BillingClient.Builder builder = BillingClient.Builder.create();
        builder.queryPurchases();
        builder.addSkus("inapp", InAppSkus.getAll());
        bm.query(builder, new PurchaseCheckListener());

        AdManager manager = new AdManager(this);
        manager.init();
    }

    /**
     * The billing helper is disposed before super.onDestroy; dialog and observer tear-down only
     * happens when initialisation completed, and any sound is always released.
     */
    @Override
    public void onDestroy() {
        this.billingHelper.dispose();
        super.onDestroy();
        if (this.initialized) {
            hideDialogs();
        }
        releaseSound();
    }

    /**
     * Takes a new city id from a repeated launch. The city manager is created on demand because
     * this can run before initContent; with permissions and location granted the located city is
     * refreshed, and a non-empty id reloads the list once initialised.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        String mCityID = readCityIdFromIntent();
        if (this.cityDataManager == null) {
            this.cityDataManager = new CityDataManager(this);
        }

        if (IntentMatcher.hasRequiredPermissions(this)) {
            if (this.locationGranted) {
                this.cityDataManager.locateCity(this.eventListener);
            }
        }

        if (!TextUtils.isEmpty(mCityID)) {
            this.cityId = mCityID;
            if ((this.initialized) && (IntentMatcher.hasRequiredPermissions(this))) {
                loadCityData();
            }
        }
    }

    /**
     * Cancels and drops the refresh timer so scheduleTimer creates a new one later, and releases
     * the sound even before initialisation.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.initialized) {
            pauseScreen();
        }
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        releaseSound();
    }

    /**
     * Request code 2 is the storage request from the share item and enters screenshot mode on a
     * grant. Request code 1 is the location request: it always marks location as asked and loads
     * cities only when it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (PermissionHelper.isGranted(grantResults)) {
                    enterScreenshotMode();
                }
                break;
            case 1:
                this.locationAsked = true;
                if (PermissionHelper.isLocationGranted(permissions, grantResults)) {
                    this.locationGranted = true;
                    loadCityData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * After a return from onStop, schedules a one-shot refresh tick 500 ms later, recreates the
     * activity if the theme changed, restarts the focused city's sound and re-registers the sensor
     * listener. The purchase query runs on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ((initialized) && (!viewReady)) {
            if (IntentMatcher.hasRequiredPermissions(this)) {
                scheduleTimer(500L, 0L);
            }
            if (WidgetSettings.Theme.isChanged(this)) {
                WidgetSettings.Theme.setChanged(this, false);
                recreate();
            }
            if ((cities != null) && (cities.size() > 0) && (currentIndex < cities.size())) {
                CityData data = cities.get(currentIndex);
                playWeatherSound(data.getWeatherData());
            }
            sensorManager.registerListener(sensorHandler, sensorManager.getDefaultSensor(1), SensorManager.SENSOR_DELAY_GAME);
            viewReady = true;
        }
        BillingManager bm = (BillingManager) this.billingHelper;
        BillingClient.Builder builder = BillingClient.Builder.create();
        builder.queryPurchases();
        builder.addSkus("inapp", InAppSkus.getAll());
        bm.query(builder, new PurchaseCheckListener());
    }

    /**
     * Carries the focused city's id across a configuration change; initContent reads it back
     * through getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        RetainedState data = new RetainedState();
        data.cityId = getCurrentCityId();
        return data;
    }

    /**
     * Only clears viewReady, so the next onResume performs its full resume work.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.initialized) {
            stopViewReady();
        }
    }

    /**
     * Null when no city is focused or the index is out of range.
     */
    public final String getCurrentCityId() {
        CityData cityData = getCity(this.currentIndex);
        if (cityData != null) {
            return cityData.getCityId();
        }
        return null;
    }

    /**
     * Linear search returning the first index whose city id equals the argument, or -1 without a
     * list or a match; a null id never matches.
     */
    public final int indexOfCity(String cityId) {
        if (this.cities == null) {
            return -1;
        }

        for (int i = 0; i < this.cities.size(); i++) {
            if (this.cities.get(i).getCityId().equals(cityId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Total list height minus the slide offset. For example, 5 items of 48 px with 1 px dividers
     * and a 40 px offset give -40 + 240 + 4 = 204.
     */
    public final int computeListHeight() {
        return -this.slideOffset + this.menuList.getCount() * getResources().getDimensionPixelOffset(R.dimen.menu_item_height) + (this.menuList.getCount() - 1) * this.menuList.getDividerHeight();
    }

    /**
     * Inflates one page without attaching it; callers add it to the pager themselves.
     */
    public final View createPageView() {
        return LayoutInflater.from(this).inflate(R.layout.app_weather_view_holder, this.screenView, false);
    }

    /**
     * Bounds-checked access to the city list: null list, negative index or index past the end all
     * give null.
     */
    public final CityData getCity(int index) {
        if ((this.cities != null) && (index >= 0) && (index < this.cities.size())) {
            return this.cities.get(index);
        }
        return null;
    }

    /**
     * Case-insensitive search returning the first matching index, or -1 when either argument is
     * null or nothing matches.
     */
    public final int indexOfString(String[] options, String value) {
        if ((options == null) || (value == null)) {
            return -1;
        }
        for (int i = 0; i < options.length; i++) {
            if (options[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the share text for the focused city from forecast temperatures, realtime description,
     * AQI description and one line per alert, in that order. Returns an empty string when there is
     * no city or nothing to share; otherwise the joined parts are wrapped with the city name by
     * the pack format string.
     */
    public final String buildWeatherShareText() {
        String sep = getString(R.string.menu_share_weather_sep);
        ArrayList<String> shareTxts = new ArrayList<>();
        CityData city = getCity(this.currentIndex);
        if (city == null) {
            return "";
        }
        WeatherData weather = city.getWeatherData();
        if ((weather == null ? null : weather.getForecast()) != null) {
            shareTxts.add(getString(R.string.menu_share_weather_sun,
                    new Object[]{weather.getForecast().getHighTemp(1), weather.getForecast().getLowTemp(1)}));
        }
        RealtimeData realtime = weather == null ? null : weather.getRealtime();
        if (realtime != null) {
            shareTxts.add(WeatherData.getWeatherDescription(realtime.getWeatherType(), this, WeatherData.isNight(this, weather == null ? null : weather
                    .getSunInfo())));
        }
        AQIData aqi = weather == null ? null : weather.getAqi();
        if (aqi != null) {
            shareTxts.add(AQIData.getAqiDescription(aqi.getAqi(), this));
        }
        ArrayList<Alert> alerts = weather == null ? null : weather.getAlerts();
        if ((alerts != null) && (!alerts.isEmpty())) {
            for (int i = 0; i < alerts.size(); i++) {
                shareTxts.add(getString(R.string.menu_share_weather_alert, new Object[]{alerts.get(i).getTitle(),
                        alerts.get(i).getDescription()}));
            }
        }
        if (shareTxts.isEmpty()) {
            return "";
        }
        String shareText = "";
        // Joins all but the last part with the separator, skipping empty ones, then appends the
        // last part unconditionally; parts A, B and C become A, sep, B, sep, C.
        for (int i = 0; i < shareTxts.size() - 1; i++) {
            if (!shareTxts.get(i).isEmpty()) {
                shareText = shareText + shareTxts.get(i) + sep;
            }
        }
        shareText = shareText + shareTxts.get(shareTxts.size() - 1);
        shareText = getString(R.string.menu_share_weather_pack, new Object[]{city.getName(), shareText});

        return shareText;
    }

    /**
     * Returns the scroll view inside the pager child at index, or null for an out-of-range index
     * or when the views are unavailable.
     */
    public final WeatherScrollView getPageView(int index) {
        WeatherScrollView weatherScrollView;
        if ((index < 0) || (index >= this.screenView.getChildCount()) || (!IntentMatcher.isViewAvailable(this))) {
            weatherScrollView = null;
        } else {
            weatherScrollView = (WeatherScrollView) this.screenView.getChildAt(index).findViewById(R.id.weather_content_scrollview);
        }

        return weatherScrollView;
    }

    /**
     * With a 400 px header, fadeRange is 400 / 20 = 20 and fadeStart is 400 / 5 × 4 = 320; integer
     * division truncates both.
     */
    public final void loadDimensions() {
        Resources res = getResources();
        this.fadeRange = (res.getDimensionPixelSize(R.dimen.header_height_city) / 20);
        this.fadeStart = (res.getDimensionPixelSize(R.dimen.header_height_city) / 5 * 4);
    }

    /**
     * Creates the data services and starts observing the update and weather content URIs, whose
     * changes arrive in ViewEventListener.onContentChanged. The sensor manager is taken from the
     * system sensor service, and the shared handler is created.
     */
    public final void initServices() {
        cityDataManager = new CityDataManager(this);
        this.localizer = new CityLocalizer(this);
        this.locationWatcher = new LocationWatcher(this, this.eventListener);
        this.locationWatcher.register(UpdateUris.CONTENT_URI);
        this.locationWatcher.register(WeatherUris.CONTENT_URI);
        this.statusBarTint = new StatusBarTint(this);
        this.sensorManager = ((SensorManager) getSystemService("sensor"));
        getSensorHandler();
    }

    /**
     * One listener object receives city list results, content changes, pull-to-refresh, weather
     * changes, page scrolling, page changes, city search and ad results, so every callback works
     * on the activity's shared state.
     */
    public class ViewEventListener implements CityDataManager.CityTaskListener, LocationWatcher.Listener,
            RefreshableView.RefreshListener, CityLocalizer.ChangeListener, WeatherScrollView.ScrollViewListener,
            WeatherScreenView.OnPageChangedListener, CityDataManager.CitySearchListener, PageAdLoader.AdListener {
        public ViewEventListener() {
        }

        /**
         * A result code of 0 with no cities shows the empty view. A running refresh animation is
         * only finished here when onRefresh found no cities; otherwise onRefreshFinished ends it.
         */
        @Override
        public void onCityTaskFinished(int resultCode) {
            if (resultCode == 0) {
                if ((cities == null) || (cities.isEmpty())) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            if ((refreshView != null) && (refreshView.isRefreshing())) {
                if (noCities) {
                    refreshView.finishRefresh(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            refreshView.reset();
                        }
                    });
                }
            }
        }

        @Override
        public void onPageChanged(int position) {
            // A single page never reports a change, so selectPage only runs with two or more
            // pages.
            if (screenView != null && screenView.getChildCount() > 1) {
                if (position != currentIndex) {
                    synchronized (LOCK) {
                        currentIndex = position;
                        cityId = getCurrentCityId();
                        pageIndicator.setCurrent(screenView.getChildCount(), currentIndex);
                        selectPage(position);
                    }
                }
            }
        }

        /**
         * The update URI reloads the whole list; any other URI is read as a per-city change whose
         * last path segment is the city id. That city is reloaded unless a pull refresh is running
         * for the focused city, which its own completion covers.
         */
        @Override
        public void onContentChanged(Uri uri) {
            String cid;
            if (uri.equals(UpdateUris.CONTENT_URI)) {
                loadCityData();
            } else {
                cid = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(cid)) {
                    int index = indexOfCity(cid);
                    if (!refreshView.isRefreshing() || (refreshView.isRefreshing() && index != currentIndex)) {
                        localizer.load(cid, new WeatherLoadCallback(), false);
                    }
                }
            }
        }

        /**
         * The result is applied only after the refresh animation ends: success loads the fresh
         * weather, failure shows a toast. Nothing happens when no refresh animation is running.
         */
        @Override
        public void onRefreshFinished(final boolean success) {
            if (refreshView.isRefreshing()) {
                refreshView.finishRefresh(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (success) {
                            fetchCurrentWeather();
                        } else {
                            Toast.makeText(ActivityWeatherView.this, R.string.weather_toast_update_failed, Toast.LENGTH_SHORT).show();
                        }
                        refreshView.reset();
                    }
                });
                if (!success) {
                    IntentMatcher.onRefreshFailed(ActivityWeatherView.this);
                }
            }
        }

        /**
         * Null ad data clears the page's ad; otherwise it is shown, and cleared again when the
         * purchase check says the user is ad-free.
         */
        @Override
        public void onAdLoaded(AdvertData adData, WeatherScrollView pageData) {
            if (adData == null) {
                if (pageData != null) {
                    pageData.adView.setAdvertismentData(null);
                }
            } else {
                pageData.adView.setAdvertismentData(adData);
                if (billingReady && adFree) {
                    pageData.adView.setAdvertismentData(null);
                }
            }
        }

        /**
         * Feeds each scroll into the header fade, offset by fadeStart, and into the sliding panel,
         * passing whether the page is back at its top.
         */
        @Override
        public void onScrollChanged(WeatherScrollView weatherScrollView, int l, int t, int oldl, int oldt) {
            updateFade(t - fadeStart);
            onDragPanel(t - oldt, weatherScrollView.getScrollY() == 0);
        }

        /**
         * Starts a refresh unless one is running or an update is already pending, in which case
         * any refresh animation is wound down. On the first page with location permission the
         * located city is refreshed too; with cities loaded, the focused city's weather is
         * refreshed through the localizer.
         */
        @Override
        public void onRefresh(boolean isCityChange) {
            if (emptyView.getVisibility() != View.GONE) {
                emptyView.setVisibility(View.GONE);
            }
            if ((!refreshView.isRefreshing()) && (UpdateTracker.getPending(ActivityWeatherView.this) == null)) {
                if ((cities == null) || (cities.isEmpty())) {
                    noCities = true;
                } else {
                    noCities = false;
                }
                refreshView.reset();
                if (isCityChange) {
                    refreshView.startRefresh();
                }
                if (currentIndex == 0) {
                    if (locationGranted) {
                        cityDataManager.locateCity(eventListener);
                    }
                }
                if (!noCities) {
                    localizer.refresh(eventListener, getCity(currentIndex));
                }
                updateAds(currentIndex);
            } else {
                refreshView.finishRefresh(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        refreshView.reset();
                    }
                });
            }
        }

        /**
         * Applies a city list from loadCityData, ignoring stale requests. A non-empty list resizes
         * the pager, keeps the focused city when possible, redraws every page, preloads the
         * neighbours and checks staleness. An empty list either opens one page to locate the user
         * or, once location was asked, opens city search. The indicator, current screen, scroll
         * listener and ads are updated either way.
         */
        @Override
        public void onCitiesLoaded(ArrayList cityData, int locationMode, Object callback) {
            if (pendingRequest != callback) {
                return;
            }
            cities = cityData;
            if ((cities != null) && (cities.size() != 0)) {
                // Pages are trimmed from the end or appended so there is one per city: 3 cities
                // and 5 pages remove the last 2, 5 cities and 3 pages add 2.
                if (cities.size() < screenView.getChildCount()) {
                    int diff = screenView.getChildCount() - cities.size();
                    for (int i = 0; i < diff; i++) {
                        screenView.removeScreen(screenView.getChildCount() - 1);
                    }
                } else if (cities.size() > screenView.getChildCount()) {
                    int diff = cities.size() - screenView.getChildCount();
                    for (int i = 0; i < diff; i++) {
                        screenView.addView(createPageView());
                    }
                }
                synchronized (LOCK) {
                    // The previously focused city keeps focus if it is still listed; otherwise the
                    // first page is focused.
                    currentIndex = indexOfCity(cityId);
                    if (-1 == currentIndex) {
                        currentIndex = 0;
                    }
                }
                for (int i = 0; i < screenView.getChildCount(); i++) {
                    refreshPage(i);
                }
                for (int j = 0; j < screenView.getChildCount(); j++) {
                    WeatherScrollView weatherScrollView = getPageView(j);
                    if (weatherScrollView != null) {
                        if (Math.abs(currentIndex - j) >= 2) {
                            weatherScrollView.releaseResources();
                        }
                        if (Math.abs(currentIndex - j) <= 1) {
                            weatherScrollView.preload(j);
                        }
                    }
                }
                recycleBackgrounds();
                WeatherData data = cities.get(currentIndex).getWeatherData();
                maybeRefresh(data);
                playWeatherSound(data);

            } else {
                // Location mode 1 with location services on and permission granted creates a
                // single page and forces a refresh with the refresh animation to find the user's
                // city.
                if ((locationMode == 1) && (LocationUtils.isLocationEnabled(ActivityWeatherView.this)) && (locationGranted)) {
                    screenView.removeAllScreens();
                    WeatherScrollView weatherScrollView = (WeatherScrollView) createPageView();
                    screenView.addView(weatherScrollView);
                    updateFade(0);
                    currentIndex = 0;
                    screenView.setCurrentScreen(currentIndex);
                    eventListener.onRefresh(true);
                } else if (locationAsked) {
                    IntentMatcher.openCitySearch(ActivityWeatherView.this, null);
                }
            }
            pageIndicator.setup(screenView.getChildCount(), isFirstCityCurrent(cities));
            pageIndicator.setCurrent(screenView.getChildCount(), currentIndex);
            screenView.setCurrentScreen(currentIndex);
            WeatherScrollView weatherScrollView = getPageView(currentIndex);
            if (weatherScrollView != null) {
                weatherScrollView.setScrollViewListener(eventListener);
            }
            updateAds(currentIndex);
        }

        /**
         * Keeps every other page at the same scroll position as the one that reported it.
         */
        @Override
        public void onScrollTo(WeatherScrollView view, int left, int top) {
            for (int i = 0; i < screenView.getScreenCount(); i++) {
                ScrollView scrollView = (WeatherScrollView) screenView.getChildAt(i).findViewById(R.id.weather_content_scrollview);
                if (scrollView != view) {
                    scrollView.scrollTo(left, top);
                }
            }
        }

    }

    /**
     * Saves the captured bitmap as weather.png in SCREENSHOT_DIR off the main thread, then fades
     * the share cover out over 300 ms before sharing.
     */
    public class ScreenshotTask extends AsyncTask<Void, Void, Boolean> {
        public Bitmap bitmap = null;

        public ScreenshotTask() {
        }

        @Override
        public Boolean doInBackground(Void... paramArrayOfVoid) {
            return IntentMatcher.saveBitmap(this.bitmap, ActivityWeatherView.SCREENSHOT_DIR, "weather.png");
        }

        @Override
        public void onPostExecute(Boolean isSuccess) {
            shareCover.animate().alpha(0.0F).setDuration(300L).setListener(new ScreenshotAnimationListener(isSuccess, ActivityWeatherView.this)).start();
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Runs when the cover's fade ends. A successful save shares the file with the share text,
         * unless the cover was already hidden, which counts as cancelled and shows the failure
         * toast. In both cases the cover is hidden and the page restored.
         */
        public class ScreenshotAnimationListener extends AnimatorListenerAdapter {
            public final Boolean success;
            public final Context context;

            public ScreenshotAnimationListener(Boolean success, Context context) {
                this.success = success;
                this.context = context;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if ((this.success) && (!ActivityWeatherView.this.waitCoverHidden)) {
                    FileSharer.share(new File(ActivityWeatherView.SCREENSHOT_DIR + "weather.png"), buildWeatherShareText(), this.context);
                } else {
                    Toast.makeText(this.context, R.string.menu_share_weather_failed, Toast.LENGTH_SHORT).show();
                }
                hideWaitCover();
                // Clears the listener so later animations of the cover do not repeat the share.
                shareCover.animate().setListener(null);
                WeatherScrollView weatherScrollView = ActivityWeatherView.this.getPageView(currentIndex);
                if (weatherScrollView != null) {
                    weatherScrollView.restoreAfterShot();
                }
            }
        }
    }

    /**
     * Routes localizer results, single or batched, into onWeatherUpdated one by one; a null batch
     * is ignored.
     */
    public class WeatherLoadCallback implements CityLocalizer.LoadCallback {
        public WeatherLoadCallback() {
        }

        @Override
        public void onListLoaded(ArrayList<WeatherData> localizedWeathers) {
            if (localizedWeathers != null) {
                for (int i = 0; i < localizedWeathers.size(); i++) {
                    onWeatherUpdated(localizedWeathers.get(i));
                }
            }
        }

        @Override
        public void onLoaded(WeatherData weatherData) {
            onWeatherUpdated(weatherData);
        }
    }

    /**
     * Reuses the stock ArrayAdapter text binding, then adds horizontal padding and hides the
     * item's icon view.
     */
    public class MenuAdapter extends ArrayAdapter<String> {

        public MenuAdapter(Context context, int textViewResourceId, int viewId, String[] items) {
            super(context, textViewResourceId, viewId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            view.setPadding(getResources().getDimensionPixelOffset(R.dimen.menu_padding_horizontal), 0, getResources().getDimensionPixelOffset(R.dimen.menu_padding_horizontal), 0);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setVisibility(View.GONE);
            return view;
        }

    }

    static {
        // External storage path plus the screenshots folder; ScreenshotTask and the share listener
        // both append weather.png to it.
        SCREENSHOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Screenshots/";
        Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Applies the purchase inventory. An unsuccessful query marks billing unsupported and shows
     * ads; a successful one marks it supported and turns ads off when any of the four listed
     * product ids was bought, storing the ad-free state in settings.
     */
    public class PurchaseCheckListener implements BillingClient.Listener {

        public PurchaseCheckListener() {
        }

        @Override
        public void onInventoryLoaded(BillingClient.Inventory inventory) {
            // Set first so that the updateAds calls below no longer return early.
            billingReady = true;
            BillingClient.Purchase removeAdsPurchase = inventory.getPurchases("inapp");
            if (!removeAdsPurchase.success) {
                adFree = false;
                updateAds(currentIndex);
                WidgetSettings.Billing.setSupported(ActivityWeatherView.this, false);

            } else {
                WidgetSettings.Billing.setSupported(ActivityWeatherView.this, true);
                if ((removeAdsPurchase.hasSku("pro.caltalio.miweather8_inapp_adfree")) ||
                        (removeAdsPurchase.hasSku("pro.caltalio.miweather8_inapp_donate_2")) ||
                        (removeAdsPurchase.hasSku("pro.caltalio.miweather8_inapp_donate_5")) ||
                        (removeAdsPurchase.hasSku("pro.caltalio.miweather8_inapp_donate_10"))
                        ) {
                    AdManager manager = new AdManager(ActivityWeatherView.this);
                    manager.disableAds();
                    adFree = true;
                    WidgetSettings.Billing.setAdFree(ActivityWeatherView.this, true);
                    AdManager amanager = new AdManager(ActivityWeatherView.this);
                    amanager.disableAds();
                    WeatherScrollView weatherScrollView = getPageView(currentIndex);
                    if (weatherScrollView != null) {
                        weatherScrollView.adView.setAdvertismentData(null);
                    }
                } else {
                    adFree = false;
                    updateAds(currentIndex);
                    WidgetSettings.Billing.setAdFree(ActivityWeatherView.this, false);
                }
            }
        }
    }

    /**
     * Sends the wake broadcast off the main thread; started from initContent on
     * IntentMatcher.EXECUTOR.
     */
    public class WakeTask extends AsyncTask<Void, Void, Void> {
        public WakeTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            sendWakeBroadcast();
            return null;
        }
    }

    /**
     * Holder passed through onRetainNonConfigurationInstance so the focused city survives a
     * configuration change.
     */
    public class RetainedState {
        public String cityId;

        public RetainedState() {
        }
    }
}
