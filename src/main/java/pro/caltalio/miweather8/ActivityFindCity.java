/*
 * Lets the user pick a city by typing a search key or tapping a preset popular city. Typing
 * reaches afterTextChanged, which either restores the popular-city panel or starts a lookup
 * through CityNotifier. The reply arrives in onCitiesLoaded and switches to a results list, a
 * no-result message or a network error with retry. Only one panel shows at a time because every
 * show method first hides them all, and a fresh token per search lets late replies from older
 * searches be dropped. The city list passed in the intent decides what the back key does.
 */
package pro.caltalio.miweather8;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pro.caltalio.miweather8.data.City;
import pro.caltalio.miweather8.search.CitiesFoundListener;
import pro.caltalio.miweather8.search.CityListAdapter;
import pro.caltalio.miweather8.search.CityNotifier;
import pro.caltalio.miweather8.search.CityResultAdapter;
import pro.caltalio.miweather8.search.HotCityAdapter;
import pro.caltalio.miweather8.search.SideResultListener;
import pro.caltalio.miweather8.ui.BaseActivity;
import pro.caltalio.miweather8.util.Prefs;

public class ActivityFindCity extends BaseActivity
        implements TextWatcher, SideResultListener, CitiesFoundListener {

    /**
     * Created in onCreate; both searching and saving a city go through it.
     */
    CityNotifier cityNotifier = null;
    /**
     * Cities already saved, read from the launching intent; it may be null.
     */
    public ArrayList cityList = null;
    private TextView resultText;
    private TextView hotTitle;
    private TextView retryText;
    EditText searchField;
    private LinearLayout hotCityPart;
    private LinearLayout infoPart;
    private GridView cityGrid;
    private ListView resultList;
    private CityHelper cityHelper;
    /**
     * Set to true when a saved city has type 1 or when a lookup reports status 1; onBackPressed
     * reads it through hasCityChanged.
     */
    private boolean hasLocalCity;
    RadioButton accuRadio;
    RadioButton foracaRadio;
    boolean fromSettings = false;
    private AlertDialog locationDialog = null;

    /**
     * The newest search's token, compared by reference, so only the reply carrying this exact
     * object is shown.
     */
    private Object requestToken;

    public ActivityFindCity() {
        // The helper receives the activity at construction, before onCreate runs.
        cityHelper = new CityHelper(this);
        hasLocalCity = false;
        requestToken = null;
    }

    /**
     * Builds City objects that carry only a name, one per entry of the hot_city string array, in
     * array order.
     */
    public static ArrayList getHotCities(Context context) {
        String[] strArr = context.getResources().getStringArray(R.array.hot_city);
        ArrayList arrayList = new ArrayList();
        for (String str : strArr) {
            City city = new City();
            city.setName(str);
            arrayList.add(city);
        }
        return arrayList;
    }

    private void showHotCities(ArrayList arrayList) {
        // A null list hides the panel, and showList then does nothing because it ignores null.
        if (arrayList == null) {
            hotCityPart.setVisibility(View.GONE);
        }
        showList(arrayList, cityGrid);
    }

    private void showList(ArrayList result, AbsListView listView) {
        if (result != null) {
            listView.setVisibility(View.VISIBLE);
            // The cast assumes the view's adapter is a CityListAdapter; the adapters installed in
            // bindViews are the ones used here.
            CityListAdapter adapter = (CityListAdapter) listView.getAdapter();
            adapter.setData(result);
            adapter.notifyDataSetChanged();
        }
    }

    private void selectCity(City city) {
        // Records the chosen city's id in the helper before the notifier saves the city with that
        // helper.
        cityHelper.setCityId(city.getId());
        cityNotifier.saveCity(city, cityHelper);
    }

    private void setSearchText(String text) {
        if (searchField != null) {
            // The watcher is removed while the text is set, so programmatic changes, including
            // clearing to null, neither start a search nor re-enter showHotCityPanel through
            // afterTextChanged.
            searchField.removeTextChangedListener(this);
            searchField.setText(text);
            searchField.addTextChangedListener(this);
            if (!TextUtils.isEmpty(text)) {
                // Puts the cursor at the end of non-empty text.
                searchField.setSelection(text.length());
            }
        }
    }

    private void showResults(ArrayList arrayList) {
        showList(arrayList, resultList);
    }

    private void bindViews() {
        cityGrid = (GridView) findViewById(R.id.act_find_city_grid);
        cityGrid.setAdapter(new HotCityAdapter(this, cityGrid));
        cityGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        resultList = (ListView) findViewById(R.id.result_list);
        resultList.setAdapter(new CityResultAdapter(this));
        searchField = (EditText) findViewById(R.id.act_find_city_key);
        searchField.addTextChangedListener(this);
        hotTitle = (TextView) findViewById(R.id.act_find_city_hot_title);
        resultText = (TextView) findViewById(R.id.search_result);
        retryText = (TextView) findViewById(R.id.search_result_retry);
        hotCityPart = (LinearLayout) findViewById(R.id.act_hot_city_part);
        infoPart = (LinearLayout) findViewById(R.id.act_find_city_information_part);
        accuRadio = (RadioButton) findViewById(R.id.btn_city_base_accu);
        foracaRadio = (RadioButton) findViewById(R.id.btn_city_base_foreca);
        // Exactly one radio is checked, mirroring the stored weather-source preference.
        accuRadio.setChecked(Prefs.isAccuWeatherBase(this));
        foracaRadio.setChecked(!Prefs.isAccuWeatherBase(this));
    }

    private void checkCurrentCity() {
        if (cityList != null) {
            for (int i = 0; i < cityList.size(); i++) {
                // Type 1 marks a city as local here, and the first match ends the scan.
                if (((City) cityList.get(i)).getType() == 1) {
                    hasLocalCity = true;
                    return;
                }
            }
        }
    }

    private void bindListeners() {
        cityGrid.setOnTouchListener(new GridTouchListener(this));
        cityGrid.setOnItemClickListener(new HotCityClickListener(this));
        resultList.setOnItemClickListener(new ResultClickListener(this));
        retryText.setOnClickListener(new RetryClickListener(this));
        accuRadio.setOnClickListener(new AccuRadioListener(this));
        foracaRadio.setOnClickListener(new ForecastRadioListener(this));
    }

    final void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
    }

    private void showHotCityPanel() {
        // Keeps the keyboard hidden and the layout unresized while the grid shows, whereas the
        // no-result and error panels switch to resize mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        hideAllPanels();
        setSearchText(null);
        hotCityPart.setVisibility(View.VISIBLE);
        hotTitle.setVisibility(View.VISIBLE);
        cityGrid.setVisibility(View.VISIBLE);
    }

    private void showResultList() {
        hideAllPanels();
        resultList.setVisibility(View.VISIBLE);
    }

    private void showSearching() {
        hideAllPanels();
        infoPart.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(R.string.act_weather_find_city_searching);
        retryText.setVisibility(View.GONE);
        // The searching message sits at the top, while the no-result and error messages are
        // centred.
        infoPart.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    private void showNoResult() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideAllPanels();
        infoPart.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(R.string.act_weather_find_city_no_result);
        retryText.setVisibility(View.GONE);
        infoPart.setGravity(Gravity.CENTER);
    }

    private void showNetError() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideAllPanels();
        infoPart.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(R.string.act_weather_find_city_net_no_good);
        retryText.setVisibility(View.VISIBLE);
        infoPart.setGravity(Gravity.CENTER);
    }

    private void hideAllPanels() {
        resultList.setVisibility(View.GONE);
        hotCityPart.setVisibility(View.GONE);
        infoPart.setVisibility(View.GONE);
    }

    final void showLocationDialog() {
        // The dialog is built once and reused, and the isShowing check keeps a second copy from
        // stacking.
        if (locationDialog == null) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this).setNegativeButton(R.string.activity_find_city_dialog_cancel,
                            new CancelDialogListener(this))
                            .setPositiveButton(R.string.activity_find_city_dialog_set,
                                    new SetLocationDialogListener(this))
                            .setTitle(R.string.activity_find_city_dialog_title)
                            .setMessage(R.string.activity_find_city_dialog_message);
            locationDialog = builder.create();
        }
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    final void openLocationSettings() {
        // Opens the system location settings screen by explicit component name. If starting it
        // throws, the exception is swallowed and the tap does nothing.
        ComponentName componentName = ComponentName.unflattenFromString(
                "com.android.settings/com.android.settings.Settings$LocationSettingsActivity");
        if (componentName != null) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(componentName);
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCityLookupStatus(int status) {
        // Status 1 marks that a local city exists and status 0 shows an error toast; any other
        // value only refreshes the grid adapter.
        if (status == 1) {
            hasLocalCity = true;
        } else if (status == 0) {
            Toast.makeText(this, R.string.act_set_city_find_side_error, Toast.LENGTH_SHORT).show();
        }
        ((HotCityAdapter) cityGrid.getAdapter()).notifyDataSetChanged();
    }

    void searchCity(String key) {
        showSearching();
        // The new object replaces the token, so a reply to any earlier search still in flight no
        // longer matches in onCitiesLoaded.
        requestToken = new Object();
        cityNotifier.findCities(key, requestToken, this);
    }

    @Override
    public void onCitiesLoaded(ArrayList result, Object token) {
        // Only the latest search request is shown
        if (token == requestToken) {
            // A null result means the lookup failed and offers retry, while an empty list means
            // nothing matched.
            if (result == null) {
                showNetError();
            } else if (result.isEmpty()) {
                showNoResult();
            } else {
                showResultList();
                showResults(result);
            }
        }
    }

    public boolean hasCityChanged() {
        return hasLocalCity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The key is lower-cased and trimmed. Empty text returns to popular cities, one character
        // does nothing, and two or more start a search, so " Pa" becomes "pa" and is searched.
        String key = s.toString().toLowerCase().trim();
        if (TextUtils.isEmpty(key)) {
            showHotCityPanel();
        } else if (key.length() > 1) {
            searchCity(key);
        }
    }

    @Override
    public void onBackPressed() {
        // With text present, back clears to the popular panel. With empty text and no saved
        // cities, it goes to the home screen unless opened from settings or a local city was
        // found, in which case it returns to main. With saved cities it behaves as a normal back
        // press.
        if (TextUtils.isEmpty(searchField.getText())) {
            if (cityList == null || cityList.isEmpty()) {
                if (!fromSettings && !hasCityChanged()) {
                    Intent launcher = new Intent();
                    launcher.setAction(Intent.ACTION_MAIN);
                    launcher.addCategory(Intent.CATEGORY_HOME);
                    startActivity(launcher);
                } else {
                    Prefs.returnToMain(this, null);
                }
            } else {
                super.onBackPressed();
            }
        } else {
            showHotCityPanel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_find_city);
        cityNotifier = new CityNotifier(this);
        // getBundleExtra is dereferenced directly, so the launching intent must carry this bundle.
        cityList =
                getIntent().getBundleExtra("intent_key_citybase_list").getParcelableArrayList(
                        "bundle_key_citybase_list");
        checkCurrentCity();
        bindViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // A showing dialog is dismissed before teardown so it does not outlive the window.
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Prefs.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        // Each resume reloads the popular cities and resets to their panel, which also clears any
        // search text.
        showHotCities(getHotCities(this));
        showHotCityPanel();
    }
}
