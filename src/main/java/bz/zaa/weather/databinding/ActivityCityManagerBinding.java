/*
 * Holds direct references to the city manager screen's root layout, search box, clear button and
 * two lists. The fields are filled once at inflation, so callers skip repeated lookups.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import bz.zaa.weather.view.SwipeDeleteRecyclerView;
import pro.caltalio.miweather8.R;

public final class ActivityCityManagerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final AutoCompleteTextView searchInput;

  @NonNull
  public final RecyclerView swipeCityList;

  @NonNull
  public final SwipeDeleteRecyclerView vSwipeGirl;

  /** The search results list under the name the city manager's observers use. */
  @NonNull
  public final RecyclerView cityRecycler;

  public ActivityCityManagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoCompleteTextView searchInput, @NonNull ImageView clearButton,
      @NonNull SwipeDeleteRecyclerView vSwipeGirl, @NonNull RecyclerView swipeCityList) {
    this.rootView = rootView;
    this.searchInput = searchInput;
    this.clearButton = clearButton;
    this.vSwipeGirl = vSwipeGirl;
    this.swipeCityList = swipeCityList;
    // cityRecycler is the same object as swipeCityList, so adapter or layout changes through
    // either name act on one view.
    this.cityRecycler = swipeCityList;
  }

  @NonNull
  public static ActivityCityManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout params on the XML root are dropped and the caller must attach
    // the returned root itself.
    View root = inflater.inflate(R.layout.activity_city_manager, null, false);
    // The root is cast to ConstraintLayout, so the layout's top element must be one.
    return new ActivityCityManagerBinding((ConstraintLayout) root,
        root.findViewById(R.id.search_input), root.findViewById(R.id.clear_button),
        root.findViewById(R.id.v_swipe_girl), root.findViewById(R.id.swipe_city_list));
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
