package pro.caltalio.miweather8.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;

import unnamed.IntentMatcher;
import unnamed.ErrorMessages;
import unnamed.LocationUtils;
import unnamed.BaseCityAdapter;
import unnamed.CityStore;
import unnamed.CityGridAdapter;
import unnamed.CitySuggestAdapter;
import unnamed.BaseActivity;
import unnamed.CityDataManager;
import unnamed.DeviceInfo;

/**
 * The activity to search for a city.
 */

public class ActivityCitySearcher extends BaseActivity
    implements TextWatcher, CityDataManager.CityTaskListener, CityDataManager.CitySearchListener {
  /**
   * The grid view show city list.
   */
  public GridView cityGrid;

  /**
   * The list view show city suggestions.
   */
  public ListView suggestionList;

  /**
   * The text showing the search status message.
   */
  public TextView statusText;

  /**
   * The explicit location mode on.
   */
  public RadioButton radioLocationOn;

  /**
   * The explicit location mode off.
   */
  public RadioButton radioLocationOff;

  /**
   * The locate button.
   */
  public ImageView locateButton;

  /**
   * The hint shown together with the city grid.
   */
  public TextView hintText;

  /**
   * The edit text to enter what you want to search.
   */
  public EditText searchBox;

  /**
   * Retries the search.
   */
  public TextView retryText;

  /**
   * The container of the hint and the city grid.
   */
  public LinearLayout emptyPanel;

  /**
   * The container of status text and its sub sibling views.
   */
  public LinearLayout statusLayout;

  /**
   * Manage all operations toward the city data.
   */
  public CityDataManager cityTask = null;

  /**
   * The progress dialog shown while a chosen city is being added.
   */
  public Dialog locatingDialog;

  /**
   * The city list passed in with the intent.
   */
  public ArrayList<CityData> baseCityList = null;

  /**
   * Whether the passed city list contains a located city.
   */
  public boolean hasCurrentCity = false;

  /**
   * Whether locating has been started.
   */
  public boolean locationPromptShown = false;

  /**
   * The listener that is called once a chosen city has been added.
   */
  public LocationResultHandler pendingCity = new LocationResultHandler();

  /**
   * The dialog when location is turned off.
   */
  public Dialog locationSettingsDialog = null;

  /**
   * The token of the latest search; results carrying another token are
   * ignored.
   */
  public Object searchToken = null;

  /**
   * Intialize a default selected city list.
   *
   * @param res The context to get the city list from.
   * @return The cities named in the resource array.
   */
  public static ArrayList<CityData> loadCityList(Context res) {
    String[] jsonArray = res.getResources().getStringArray(R.array.select_city_list);
    ArrayList<CityData> baseCityList = new ArrayList<>();

    for (String item : jsonArray) {
      CityData city = new CityData();
      city.setName(extractCityName(item));

      baseCityList.add(city);
    }

    return baseCityList;
  }

  /**
   * Returns the part before the first comma, trimmed.
   */
  public static String extractCityName(String item) {
    try {
      // The part before the first comma is kept, e.g. "Paris , FR" gives "Paris". A string split
      // into no parts, such as ",", or a null item is returned unchanged.
      item = item.split(",")[0].trim();
    } catch (Exception ignored) {}
    return item;
  }

  /**
   * Indicated whether a current city is selected.
   *
   * @return A boolean indicated the status of current city is selected .
   */
  public boolean isCurrentCityFound() {
    return hasCurrentCity;
  }

  /**
   * Opens the system location settings page.
   */
  public final void openLocationSettings() {
    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    startActivity(i);
  }

  /**
   * Hides the soft keyboard.
   */
  public final void hideKeyboard() {
    InputMethodManager manager = (InputMethodManager) getSystemService(
        Context.INPUT_METHOD_SERVICE
    );

    if (manager != null)
      manager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
  }

  /**
   * Initialize the views of the activity.
   */
  public final void bindViews() {
    cityGrid = (GridView) findViewById(R.id.gridview_cityname);
    cityGrid.setAdapter(new CityGridAdapter(this, cityGrid));

    cityGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

    suggestionList = (ListView) findViewById(R.id.suggestionlist);
    suggestionList.setAdapter(new CitySuggestAdapter(this));

    searchBox = (EditText) findViewById(R.id.et_searchcity);
    searchBox.addTextChangedListener(this);

    hintText = (TextView) findViewById(R.id.tv_nosuchcity_hint);
    statusText = (TextView) findViewById(R.id.tv_suggestion_error);
    retryText = (TextView) findViewById(R.id.tv_suggestion_retry);

    emptyPanel = (LinearLayout) findViewById(R.id.layout_locateon);
    statusLayout = (LinearLayout) findViewById(R.id.layout_suggestion_error);

    radioLocationOn = (RadioButton) findViewById(R.id.rb_locationon);
    radioLocationOff = (RadioButton) findViewById(R.id.rb_locationoff);

    // Both buttons follow one setting, so exactly one of them is checked.
    radioLocationOn.setChecked(IntentMatcher.isLocationModeOn(this));
    radioLocationOff.setChecked(!IntentMatcher.isLocationModeOn(this));

    locateButton = (ImageView) findViewById(R.id.im_locate);
  }

  public final void checkCurrentCity() {
    if (baseCityList != null) {
      for (int i = 0; i < baseCityList.size(); i++) {
        // A locate flag of 1 marks a located city. The first match is enough. The flag is never
        // cleared here.
        if (baseCityList.get(i).getLocateFlag() == 1) {
          hasCurrentCity = true;
          return;
        }
      }
    }
  }

  /**
   * We set the listener for some views.
   */
  public final void setListeners() {
    cityGrid.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // The method returns false, so the grid still receives the touch for scrolling and clicks.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
          hideKeyboard();

        return false;
      }
    });

    cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View delete = view.findViewById(R.id.im_deletecity);
        // A visible delete icon means the grid is in delete mode, and taps on its items do
        // nothing.
        if (delete.getVisibility() != View.GONE)
          return;

        // Position 0 is the locate entry. Any other position searches for that city's name.
        if (position != 0) {
          CityGridAdapter adapter = (CityGridAdapter) parent.getAdapter();
          CityData city = adapter.getItem(position);
          // setSearchText leaves searchToken unchanged, so this search's results are accepted.
          setSearchText(city.getName());
          searchCities(city.getName(), searchToken);
        } else if (LocationUtils.isLocationEnabled(ActivityCitySearcher.this)) {
          TextView nameText = (TextView) view.findViewById(R.id.group_item_name);
          nameText.setText(R.string.is_locating);

          cityTask.locate(ActivityCitySearcher.this);

          CityStore.setLocateMode(ActivityCitySearcher.this, 1);
          // From here on, Back with no passed cities opens the weather screen instead of the home
          // screen.
          locationPromptShown = true;
        } else {
          // Show settings dialog if location function is turned off.
          showLocationSettingsDialog();
        }
      }
    });

    suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View warn = view.findViewById(R.id.tv_duplicatecity_warn);
        CitySuggestAdapter adapter = (CitySuggestAdapter) parent.getAdapter();
        CityData city = adapter.getItem(position);

        // A visible duplicate warning means the city was already added, so its weather is opened
        // instead of adding it again.
        if (warn.getVisibility() == View.VISIBLE)
          IntentMatcher.openWeather(ActivityCitySearcher.this, city.getCityId());
        else
          selectCity(city);
      }
    });

    retryText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A new token makes replies to the failed attempt ignored.
        searchToken = new Object();

        if (searchBox != null)
          searchCities(searchBox.getText().toString(), searchToken);
      }
    });

    radioLocationOn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both buttons write the same setting. The search re-runs only above the threshold used by
        // afterTextChanged, and it keeps the current token so its results are shown.
        IntentMatcher.setLocationModeOn(ActivityCitySearcher.this, radioLocationOn.isChecked());

        // Search again with the new location mode.
        if (searchBox.getText().toString().trim().length() > 1)
          searchCities(searchBox.getText().toString(), searchToken);
      }
    });

    radioLocationOff.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        IntentMatcher.setLocationModeOn(ActivityCitySearcher.this, !radioLocationOff.isChecked());

        // Search again with the new location mode.
        if (searchBox.getText().toString().trim().length() > 1)
          searchCities(searchBox.getText().toString(), searchToken);
      }
    });

    if (locateButton != null)
      locateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          IntentMatcher.handleLocateClick(ActivityCitySearcher.this);
        }
      });
  }

  /**
   * Add a new selected city.
   *
   * @param city The data of the city to be added.
   */
  public final void selectCity(CityData city) {
    // The dialog cannot be cancelled, so it stays until the handler's onLocation closes it.
    showLocatingDialog();

    // There is one shared handler. A second selection before the first one completes replaces the
    // id it will open.
    pendingCity.setCityName(city.getCityId());
    cityTask.addCity(city, pendingCity);
  }

  /**
   * Instruction the task to search for the available cities.
   *
   * @param keyword The text to search for.
   * @param token   The token the results are delivered with.
   */
  public void searchCities(final String keyword, final Object token) {
    showSearchingState();
    cityTask.search(keyword, token, this);
  }

  /**
   * Shows the given cities in the given view's adapter.
   *
   * @param cities The cities to be shown.
   * @param view   The view to show the cities.
   */
  public final void showCitiesIn(ArrayList<CityData> cities, AbsListView view) {
    // A null list leaves the view and its adapter untouched.
    if (cities != null) {
      view.setVisibility(View.VISIBLE);

      BaseCityAdapter adapter = (BaseCityAdapter) view.getAdapter();
      adapter.setCities(cities);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Set all views to be none visible.
   */
  public final void hideAllPanels() {
    suggestionList.setVisibility(View.GONE);
    emptyPanel.setVisibility(View.GONE);
    statusLayout.setVisibility(View.GONE);
  }

  /**
   * Shows the suggestion list to show the search results.
   */
  public final void showSuggestions() {
    // Hide a status view if it is shown.
    hideAllPanels();
    suggestionList.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the initial cities in the grid.
   *
   * @param hotCities The cities to show in the grid.
   */
  public final void showInitialCities(ArrayList<CityData> hotCities) {
    // With no list the panel is hidden, although resetSearchView later shows it again.
    if (hotCities == null)
      emptyPanel.setVisibility(View.GONE);

    showCitiesIn(hotCities, cityGrid);
  }

  public final void showSearchError() {
    // The window resizes for the keyboard so that the status text stays in view while typing.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    hideAllPanels();
    statusLayout.setVisibility(View.VISIBLE);

    statusText.setVisibility(View.VISIBLE);
    statusText.setText(R.string.suggestion_error);

    retryText.setVisibility(View.VISIBLE);
    statusLayout.setGravity(Gravity.CENTER);
  }

  /**
   * Shows nothing to the user, when a search provides nothing as
   * results.
   */
  public final void showNoResults() {
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    hideAllPanels();
    statusLayout.setVisibility(View.VISIBLE);

    statusText.setVisibility(View.VISIBLE);
    statusText.setText(R.string.suggestion_noresult);

    retryText.setVisibility(View.GONE);
    statusLayout.setGravity(Gravity.CENTER);
  }

  /**
   * A helper method to show the city suggestions, which are query
   * by users searching box.
   *
   * @param suggestions The cities to show.
   */
  public final void showSuggestionResults(ArrayList<CityData> suggestions) {
    showCitiesIn(suggestions, suggestionList);
  }

  public final void showSearchingState() {
    hideAllPanels();
    statusLayout.setVisibility(View.VISIBLE);

    statusText.setVisibility(View.VISIBLE);
    statusText.setText(R.string.text_cityname_searching);

    retryText.setVisibility(View.GONE);
    // The searching message sits at the top, while error and empty messages are centred.
    statusLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
  }

  public final void setSearchText(String searchText) {
    if (searchBox != null) {
      // The listener is detached so that setText does not reach afterTextChanged. That would reset
      // the view or start a second search under a new token.
      searchBox.removeTextChangedListener(this);
      searchBox.setText(searchText);
      searchBox.addTextChangedListener(this);

      // This also guards against the null passed by resetSearchView. For other text it places the
      // cursor at the end.
      if (!TextUtils.isEmpty(searchText))
        searchBox.setSelection(searchText.length());
    }
  }

  /**
   * Reset the view for a new search. It's called to switch every layout
   * to its initialized arrangement.
   */
  public final void resetSearchView() {
    // In the reset state the keyboard is hidden and the layout is not resized.
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    );

    hideAllPanels();
    setSearchText(null);
    emptyPanel.setVisibility(View.VISIBLE);

    hintText.setVisibility(View.VISIBLE);
    cityGrid.setVisibility(View.VISIBLE);
  }

  /**
   * Shows a progress dialog while the chosen city is being added.
   */
  public final void showLocatingDialog() {
    // The dialog is built once and reused on later selections.
    if (locatingDialog == null) {
      locatingDialog = new Dialog(this, R.style.ThemeDialogDark);
      locatingDialog.setContentView(R.layout.dialog_linearlayout);
      Window dialogWindow = locatingDialog.getWindow();
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();

      dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      lp.alpha = 0.9f;

      locatingDialog.setCancelable(false);

      TextView message = (TextView) locatingDialog.findViewById(R.id.cancel_auto_update);
      message.setText(R.string.city_locating);

      ProgressBar progress = (ProgressBar) locatingDialog.findViewById(R.id.pro_progress);
      progress.setVisibility(View.VISIBLE);

      LinearLayout container = (LinearLayout) locatingDialog.findViewById(R.id.dialog_apply_layout);
      // The button row is hidden, leaving only the message and the progress bar.
      container.setVisibility(View.GONE);
    }

    if (!locatingDialog.isShowing())
      locatingDialog.show();
  }

  /**
   * This dialog is used when the user switched location function off.
   * They need a guide to turned it back. We provide them direct access
   * to the page.
   */
  public final void showLocationSettingsDialog() {
    // Like the progress dialog, this one is built once and then reused.
    if (locationSettingsDialog == null) {
      locationSettingsDialog = new Dialog(this, R.style.ThemeDialogDark);
      locationSettingsDialog.setContentView(R.layout.dialog_linearlayout);
      Window dialogWindow = locationSettingsDialog.getWindow();
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();

      dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      lp.alpha = 0.9f;

      locationSettingsDialog.setCancelable(false);

      TextView message = (TextView) locationSettingsDialog.findViewById(R.id.cancel_auto_update);
      message.setText(R.string.dialog_locateoff_title);

      TextView prompt = (TextView) locationSettingsDialog.findViewById(R.id.promit);
      prompt.setText(R.string.dialog_locateoff_prompt);
      prompt.setVisibility(View.VISIBLE);

      Button buttonOpen = (Button) locationSettingsDialog.findViewById(R.id.dialog_apply_right_button);
      buttonOpen.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openLocationSettings();
          // The dialog closes once the settings page has been launched.
          locationSettingsDialog.cancel();
        }
      });

      buttonOpen.setText(R.string.dialog_button_open);
      buttonOpen.setVisibility(View.VISIBLE);

      Button buttonCancel = (Button) locationSettingsDialog.findViewById(R.id.dialog_apply_left_button);
      buttonCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          locationSettingsDialog.cancel();
        }
      });

      buttonCancel.setText(R.string.dialog_button_cancel);
      buttonCancel.setVisibility(View.VISIBLE);
    }

    if (!locationSettingsDialog.isShowing())
      locationSettingsDialog.show();
  }

  @Override
  public void onBackPressed() {
    // Back first clears an active search. It then depends on whether any cities were passed in.
    if (!TextUtils.isEmpty(searchBox.getText())) {
      resetSearchView();
    } else if (baseCityList == null || baseCityList.isEmpty()) {
      // With no cities passed, Back goes to the weather screen if locating was started or a
      // located city exists. Otherwise it goes to the home screen.
      if (locationPromptShown || isCurrentCityFound())
        IntentMatcher.openWeather(ActivityCitySearcher.this, null);
      else {
        Intent home = new Intent();
        home.setAction(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
      }
    } else {
      if (DeviceInfo.shouldFinishOnBack()) {
        // The pending-search flag is cleared before finishing.
        IntentMatcher.setSearchPending(this, false);
        finish();
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_searchcity);

    cityTask = new CityDataManager(this);

    Intent intent = getIntent();
    // The grid list comes from a bundle nested inside the intent extras. It may be null, which
    // later checks allow for.
    Bundle wrapper = intent.getBundleExtra("intent_key_citybase_list");

    ArrayList<CityData> gridList = wrapper.getParcelableArrayList(
        "bundle_key_citybase_list"
    );

    baseCityList = gridList;
    checkCurrentCity();

    bindViews();
    setListeners();
  }

  @Override
  public void onDestroy() {
    // A showing dialog is dismissed before the activity goes away.
    if (locationSettingsDialog != null && locationSettingsDialog.isShowing())
      locationSettingsDialog.dismiss();

    if (locatingDialog != null && locatingDialog.isShowing())
      locatingDialog.dismiss();

    // The manager is released before the views go away.
    cityTask.release();

    if (searchBox != null)
      searchBox.removeTextChangedListener(this);

    super.onDestroy();
  }

  @Override
  public void onTaskResult(int result) {
    // A result of 1 marks a located city and 0 shows a failure toast. Any other value only
    // refreshes the grid.
    if (result == 1)
      hasCurrentCity = true;
    else if (result == 0)
      Toast.makeText(this, R.string.select_city_failed, Toast.LENGTH_SHORT).show();

    ((CityGridAdapter) cityGrid.getAdapter()).notifyDataSetChanged();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Show a pending message, if there is one.
    String warning = ErrorMessages.getMessage(this);
    if (warning != null)
      Toast.makeText(this, warning, Toast.LENGTH_SHORT).show();

    // Load the initial city list and show it in grid.
    showInitialCities(loadCityList(this));
    // First reset view for new search.
    resetSearchView();
  }

  @Override
  public void afterTextChanged(Editable s) {
    String keyword = s.toString().toLowerCase().trim();
    // The token is renewed even when no search starts, so clearing the box or typing a single
    // character also discards results still in flight.
    searchToken = new Object();

    if (TextUtils.isEmpty(keyword)) {
      resetSearchView();
    } else if (keyword.length() > 1) {
      // Search the city names containing the keyword, when typed.
      searchCities(keyword, searchToken);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // do nothing
  }

  /**
   * Closes the progress dialog and opens the weather for the added city.
   */
  @SuppressWarnings("UnqualifiedInnerClassAccess")
  public class LocationResultHandler implements CityDataManager.LocationListener {
    public String cityName;

    @Override
    public void onLocation() {
      if (locatingDialog != null && locatingDialog.isShowing())
        locatingDialog.cancel();

      IntentMatcher.openWeather(ActivityCitySearcher.this, cityName);
    }

    /**
     * Set the city of the pending addition.
     *
     * @param cityName The city to open once it has been added.
     */
    public void setCityName(String cityName) {
      this.cityName = cityName;
    }
  }

  @Override
  public void onSearchResult(ArrayList cities, int total, Object handle) {
    // Only results carrying the current token are shown. Every edit and every retry makes a new
    // token, so replies to superseded searches are dropped here and cannot overwrite newer
    // results.
    if (handle != searchToken)
      return;

    // A null list means the search failed and offers a retry. An empty list means it succeeded but
    // found nothing.
    if (cities == null)
      showSearchError();
    else if (cities.isEmpty())
      showNoResults();
    else {
      showSuggestions();
      showSuggestionResults(cities);
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // do nothing
  }
}
