/*
 * Wraps the widgets list layout: an EmptyViewRecyclerView, its empty-state TextView, a Button and
 * an ad FrameLayout, plus the root LinearLayout exposed under two names. inflate creates the
 * layout and passes its root to bind. bind looks up the four children in a fixed order, casts the
 * root and builds the binding. The first child not found stops the lookup and is reported by its
 * resource name in a NullPointerException.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import bz.zaa.weather.view.EmptyViewRecyclerView;

import pro.caltalio.miweather8.R;

/**
 * Holds the widgets list screen (activity_widgets); the root is also the container the ads go
 * to.
 */
public final class ActivityWidgetsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as rootView; the constructor assigns it from that argument, so
   * there is no separate view behind this field.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final EmptyViewRecyclerView recyclerView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final Button btnMiuiWidgets;

  @NonNull
  public final FrameLayout adContainer;

  private ActivityWidgetsBinding(@NonNull LinearLayout rootView,
      @NonNull EmptyViewRecyclerView recyclerView, @NonNull TextView emptyView,
      @NonNull Button btnMiuiWidgets, @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    // Aliases the root, so changes made through container and through getRoot() act on one view.
    this.container = rootView;
    this.recyclerView = recyclerView;
    this.emptyView = emptyView;
    this.btnMiuiWidgets = btnMiuiWidgets;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWidgetsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWidgetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the root by hand, so bind receives the new root
    // rather than the parent. A true attachToParent with a null parent fails on addView.
    View root = inflater.inflate(R.layout.activity_widgets, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ActivityWidgetsBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before its lookup, so a break leaves id holding the one that failed. For
    // example, if recycler_view and empty_view are found but btn_miui_widgets is not, the message
    // names btn_miui_widgets and ad_container is never searched.
    missingId: {
      id = R.id.recycler_view;
      EmptyViewRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.btn_miui_widgets;
      Button btnMiuiWidgets = ViewBindings.findChildViewById(rootView, id);
      if (btnMiuiWidgets == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast; it also becomes the container field.
      return new ActivityWidgetsBinding((LinearLayout) rootView, recyclerView, emptyView,
          btnMiuiWidgets, adContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
