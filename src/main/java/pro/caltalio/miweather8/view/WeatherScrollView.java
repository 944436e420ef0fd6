/*
 * Hosts the weather screen in a scrolling page. After inflation it finds its fixed child views,
 * inflates six section views and places them into six slot containers in the order from
 * WeatherViewsStore, hiding any slot whose section ThemeManager reports as not shown. Each scroll
 * is passed to the single registered listener; the listener also gets onScrollTo near an edge or
 * when the scroll nearly stops, and the sun section's animation starts once it is on screen.
 * Background animation calls go to the MultiMediaBackground child, whose drawables are released on
 * detach. Saved state holds only this view's own ScrollView state, wrapped in a Bundle.
 */
package pro.caltalio.miweather8.view;

import common.DynamicBackground;
import common.DynamicSkyBackground;
import common.ThemeManager;
import common.WeatherViewsStore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.view.weather.MultiMediaBackground;
import pro.caltalio.miweather8.view.weather.ads.Advertisement;
import pro.caltalio.miweather8.view.weather.aqi.AirQualityIndex;
import pro.caltalio.miweather8.view.weather.daily.DailyForecast;
import pro.caltalio.miweather8.view.weather.details.WeatherDetails;
import pro.caltalio.miweather8.view.weather.hourly.HourlyForecast;
import pro.caltalio.miweather8.view.weather.realtime.CurrentConditions;
import pro.caltalio.miweather8.view.weather.sun.SunRiseAndSetViewRoot;

public class WeatherScrollView extends ScrollView {

    /**
     * Last distance passed to setCameraDistance, so a repeated equal value skips the super call;
     * because it starts at 0, a first call with 0 is skipped too.
     */
    public float cameraDistance = 0.0f;
    /**
     * Set true by ACTION_MOVE and cleared by ACTION_UP in onTouchEvent.
     */
    public boolean dragging = false;

    /**
     * Only one listener is held; while it is null, onScrollChanged skips both the callbacks and
     * the sun-visibility check.
     */
    public ScrollViewListener scrollListener = null;
    public AirQualityIndex airQualityIndex;
    public Advertisement advertisement;

    public View bottomBarCoveredView;
    public ImageView logoImage;
    public ImageView logoSettings;
    public View logoContainer;

    /**
     * Six slots filled by populatePages; a slot's index is its display position, not a section id.
     */
    public FrameLayout weatherListContainer0;
    public FrameLayout weatherListContainer1;
    public FrameLayout weatherListContainer2;
    public FrameLayout weatherListContainer3;
    public FrameLayout weatherListContainer4;
    public FrameLayout weatherListContainer5;

    public MultiMediaBackground multiMediaBackground;

    public HourlyForecast hourlyForecast;
    public DailyForecast dailyForecast;
    public WeatherDetails weatherDetails;
    public CurrentConditions currentConditions;
    public SunRiseAndSetViewRoot sunRiseAndSetView;
    public LinearLayout radarView;

    public ViewGroup container;

    /**
     * Written by hideContainer and read by showContainer; its default 0 equals View.VISIBLE, so
     * showContainer without a prior hide makes the container visible.
     */
    public int savedContainerVisibility;
    /**
     * With the value "stay", onFinishInflate makes bottomBarCoveredView visible.
     */
    public String mode = "stay";

    /**
     * Cached copy of ThemeManager's order string, refreshed by onFinishInflate and populatePages.
     */
    public String weatherViewOrder;

    public LayoutInflater layoutInflater;

    // The page's parts under the names the main screen uses.
    public CurrentConditions realtimeView;
    /**
     * Each alias is assigned at the end of onFinishInflate and stays null before that; reassigning
     * a primary field later does not update its alias.
     */
    public HourlyForecast hourlyView;
    public DailyForecast dailyView;
    public AirQualityIndex aqiView;
    public SunRiseAndSetViewRoot indexView;
    public WeatherDetails detailView;
    public MultiMediaBackground backgroundView;
    public Advertisement adView;
    public ViewGroup adContainer;
    public View headerContainer;
    public View moreButton;
    public View styleButton;
    public View sourceLayout;
    public ImageView sourceIcon;

    public WeatherScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * getHitRect fills the rect, but getLocalVisibleRect overwrites it with the view's visible
     * part and returns whether any part is visible. When the sun view is fully out of view, its
     * has-animated flag is cleared on each check.
     */
    public final boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        this.getHitRect(scrollBounds);
        if (view.getLocalVisibleRect(scrollBounds)) {
            return true;
        } else {
            if (view instanceof SunRiseAndSetViewRoot) {
                ((SunRiseAndSetViewRoot) view).setHasAnimated(false);
            }
            return false;
        }
    }

    public void updateBackground(int backgroundStyle) {
        if (multiMediaBackground != null) {
            multiMediaBackground.initBackgrounds(backgroundStyle);
        }
    }

    /**
     * Maps a section id to its view: 0 hourly, 1 daily, 2 air quality, 3 radar, 4 sun, 5 details.
     * It returns null when ThemeManager reports the id as not shown or the id is outside 0 to 5.
     */
    public final View getPageView(int sequence) {
        View view = null;
        boolean isInScrollView = ThemeManager.instance.isViewShown(getContext(), sequence);

        switch (sequence) {
            case 0:
                if (isInScrollView) {
                    view = hourlyForecast;
                }
                break;
            case 1:
                if (isInScrollView) {
                    view = dailyForecast;
                }
                break;
            case 2:
                if (isInScrollView) {
                    view = airQualityIndex;
                }
                break;
            case 3:
                if (isInScrollView) {
                    view = radarView;
                }
                break;
            case 4:
                if (isInScrollView) {
                    view = sunRiseAndSetView;
                }
                break;
            case 5:
                if (isInScrollView) {
                    view = weatherDetails;
                }
                break;
        }
        return view;
    }

    /**
     * Turns a display position into a section id through the stored order list, then resolves it
     * with getPageView. For example, with order [5, 0, 1, 2, 3, 4], position 0 gives id 5 and so
     * weatherDetails. A position that is negative or not below the list size returns null. The
     * list is read again on each call, so populatePages reads it six times.
     */
    public final View getOrderedPageView(int sequence) {
        ArrayList<Integer> itemOrder = WeatherViewsStore.getViewOrder(getContext());
        View view = null;

        for (int i = 0; i < itemOrder.size(); i++) {
            if (i == sequence) {
                int realSequence = itemOrder.get(i);
                view = getPageView(realSequence);
            }
        }

        return view;
    }

    public void startBackgroundAnimation() {
        if (multiMediaBackground != null) {
            multiMediaBackground.startAnimation();
        }
    }

    /**
     * Call before showContainer. Two hides in a row store GONE as the saved value, so the
     * following showContainer leaves the container hidden.
     */
    public void hideContainer() {
        this.savedContainerVisibility = container.getVisibility();
        container.setVisibility(View.GONE);
    }

    public void stopBackgroundAnimation() {
        if (multiMediaBackground != null) {
            multiMediaBackground.releaseBackgrounds();
        }
    }

    /**
     * Needs multiMediaBackground, found in onFinishInflate. It returns null when no
     * DynamicBackground is installed, for example after releaseBackgrounds.
     */
    public DynamicBackground getCurrentPageBackground() {
        if (multiMediaBackground.getCurrentBackground() instanceof DynamicBackground) {
            return (DynamicBackground) multiMediaBackground.getCurrentBackground();
        }
        return null;
    }

    public DynamicSkyBackground getCurrentPageSkyBackground() {
        if (multiMediaBackground.getCurrentSkyBackground() instanceof DynamicSkyBackground) {
            return (DynamicSkyBackground) multiMediaBackground.getCurrentSkyBackground();
        }
        return null;
    }

    /**
     * Does nothing unless all six slots were found. Every slot is cleared first, so each section
     * view loses its old parent before it is re-added; Android throws IllegalStateException when a
     * view that already has a parent is added.
     */
    public void populatePages() {
        if (weatherListContainer0 == null ||
                weatherListContainer1 == null ||
                weatherListContainer2 == null ||
                weatherListContainer3 == null ||
                weatherListContainer4 == null ||
                weatherListContainer5 == null) {
            return;
        }
        weatherListContainer0.removeAllViews();
        weatherListContainer1.removeAllViews();
        weatherListContainer2.removeAllViews();
        weatherListContainer3.removeAllViews();
        weatherListContainer4.removeAllViews();
        weatherListContainer5.removeAllViews();

        // Slot i gets the section at display position i; a slot with no section is set to GONE, so
        // it takes no space.
        for (int i = 0; i < 6; i++) {
            View pageView = getOrderedPageView(i);
            // This initial value only satisfies definite assignment; each i from 0 to 5 matches a
            // case.
            FrameLayout viewGroup = weatherListContainer0;
            switch (i) {
                case 0:
                    viewGroup = weatherListContainer0;
                    break;
                case 1:
                    viewGroup = weatherListContainer1;
                    break;
                case 2:
                    viewGroup = weatherListContainer2;
                    break;
                case 3:
                    viewGroup = weatherListContainer3;
                    break;
                case 4:
                    viewGroup = weatherListContainer4;
                    break;
                case 5:
                    viewGroup = weatherListContainer5;
                    break;
            }
            if (pageView != null) {
                viewGroup.addView(pageView);
                viewGroup.setVisibility(View.VISIBLE);
            } else {
                viewGroup.setVisibility(View.GONE);
            }
        }

        weatherViewOrder = ThemeManager.instance.getWeatherViewOrder(getContext());
    }

    public void clearListener() {
        scrollListener = null;
    }

    public void attachActivity(Activity activity) {

    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }

    public String getWeatherViewOrder() {
        return weatherViewOrder;
    }

    /**
     * Releases both background drawables when the view leaves its window, which also clears them
     * from their ImageViews.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopBackgroundAnimation();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();


        // Slots and section views must exist before populatePages runs; the container and the
        // background are looked up afterwards.
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        weatherListContainer0 = (FrameLayout) findViewById(R.id.weatherlist_container0);
        weatherListContainer1 = (FrameLayout) findViewById(R.id.weatherlist_container1);
        weatherListContainer2 = (FrameLayout) findViewById(R.id.weatherlist_container2);
        weatherListContainer3 = (FrameLayout) findViewById(R.id.weatherlist_container3);
        weatherListContainer4 = (FrameLayout) findViewById(R.id.weatherlist_container4);
        weatherListContainer5 = (FrameLayout) findViewById(R.id.weatherlist_container5);
        currentConditions = (CurrentConditions) findViewById(R.id.activity_main_realtime);
        // Inflating with a null root leaves each section detached, so populatePages can attach it
        // to any slot, but the root's XML layout_ attributes are not applied.
        hourlyForecast = (HourlyForecast) layoutInflater.inflate(R.layout.hourly_forecast, null);
        dailyForecast = (DailyForecast) layoutInflater.inflate(R.layout.daily_forecast, null);
        airQualityIndex = (AirQualityIndex) layoutInflater.inflate(R.layout.air_quality_index, null);
        weatherDetails = (WeatherDetails) layoutInflater.inflate(R.layout.weather_details, null);
        sunRiseAndSetView = (SunRiseAndSetViewRoot) layoutInflater.inflate(R.layout.sun_details, null);
        radarView = (LinearLayout) layoutInflater.inflate(R.layout.radar_view, null);
        populatePages();

        advertisement = (Advertisement) findViewById(R.id.m8ad);
        logoImage = (ImageView) findViewById(R.id.logo_image);
        logoSettings = (ImageView) findViewById(R.id.logo_settings);
        logoContainer = findViewById(R.id.logo_container);
        bottomBarCoveredView = findViewById(R.id.activity_main_bottom_bar_covered_view);
        // TextUtils.equals accepts null, so a null mode simply leaves the view's visibility
        // unchanged.
        if (TextUtils.equals(mode, "stay")) {
            bottomBarCoveredView.setVisibility(View.VISIBLE);
        }
        container = (ViewGroup) findViewById(R.id.container);
        multiMediaBackground = (MultiMediaBackground) findViewById(R.id.first_screean_background);
        // The container is emptied and hidden on inflation; savedContainerVisibility is not
        // touched here.
        container.removeAllViews();
        container.setVisibility(View.GONE);

        weatherViewOrder = ThemeManager.instance.getWeatherViewOrder(getContext());

        realtimeView = currentConditions;
        hourlyView = hourlyForecast;
        dailyView = dailyForecast;
        aqiView = airQualityIndex;
        indexView = sunRiseAndSetView;
        detailView = weatherDetails;
        backgroundView = multiMediaBackground;
        adView = advertisement;
        adContainer = container;
        headerContainer = findViewById(R.id.header_container);
        moreButton = findViewById(R.id.more_button);
        styleButton = findViewById(R.id.style_button);
        sourceLayout = findViewById(R.id.source_layout);
        sourceIcon = (ImageView) findViewById(R.id.source_icon);

        // OVER_SCROLL_NEVER turns off the edge glow and overscroll effect.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setSmoothScrollingEnabled(true);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Parcelable superState = ((Bundle)state).getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("superState", superState);
        return state;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);

            // The last child is taken as the scrolled content; a ScrollView holds a single direct
            // child.
            View contentView = this.getChildAt(this.getChildCount() - 1);
            int diff = (contentView.getBottom() - (this.getHeight() + this.getScrollY()));
            int delta = (t - oldt);
            if (t >= this.getMeasuredHeight() || t <= 0 || diff <= 0
                    || this.getTop() == t || Math.abs(delta) < 2) {
                scrollListener.onScrollTo(this, l, t);
            }

            // Each scroll event rechecks the sun view, so startSunAnimation is called repeatedly
            // while it stays in view.
            if (sunRiseAndSetView != null && isViewVisible(sunRiseAndSetView)) {
                sunRiseAndSetView.startSunAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Super runs first so scrolling and flinging work as usual; the returned value is passed
        // through unchanged.
        boolean result = super.onTouchEvent(event);

        // ACTION_MASK removes the pointer index, so multi-touch actions still match the plain
        // action constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Do nothing
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                }

                break;
        }

        return result;
    }

    public void pauseBackgroundAnimation() {
        if (multiMediaBackground != null) {
            multiMediaBackground.pauseAnimation();
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);

    }

    @Override
    public void setCameraDistance(float distance) {
        if (distance != cameraDistance) {
            cameraDistance = distance;
            super.setCameraDistance(distance);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    /**
     * Wrappers below pair up: pause and resume forward to the background animation, and
     * releaseResources releases the drawables.
     */
    public void pauseAnimation() {
        pauseBackgroundAnimation();
    }

    public void resumeAnimation() {
        startBackgroundAnimation();
    }

    public void releaseResources() {
        stopBackgroundAnimation();
    }

    /** Builds the page's background for the page at this index. */
    public void preload(int index) {
        updateBackground(index);
    }

    public void reorderViews() {
        populatePages();
    }

    public void resetState() {
        clearListener();
    }

    /**
     * Hides the container and saves its visibility; restoreAfterShot puts that saved visibility
     * back.
     */
    public void prepareForShot() {
        hideContainer();
    }

    public void restoreAfterShot() {
        showContainer();
    }

    public void showAdvert(Activity activity) {
        attachActivity(activity);
    }

    public void showContainer() {
        container.setVisibility(this.savedContainerVisibility);
    }

    /**
     * onScrollChanged is sent on every scroll change, and onScrollTo only under the edge or
     * slow-step conditions in the host view's onScrollChanged.
     */
    public interface ScrollViewListener {
        void onScrollChanged(WeatherScrollView scrollView, int x, int y, int oldx, int oldy);

        void onScrollTo(WeatherScrollView scrollView, int x, int y);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }
}
