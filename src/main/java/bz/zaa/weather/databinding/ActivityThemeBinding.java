/*
 * Binds the activity_theme layout so the skin screen can reach its two skin lists, the download
 * status text and the ad frame. inflate builds the tree and calls bind, which finds the four
 * children by id in order and throws on the first one absent. The private constructor makes bind
 * the only source of instances.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

/**
 * Holds the icon skins screen (activity_theme): the built-in and downloadable skin grids, the
 * download line and the ad container; the root is the container.
 */
public final class ActivityThemeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; it is set from the root in the constructor, not looked up by id.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView rvIconSkinsBuiltin;

  @NonNull
  public final RecyclerView rvIconSkins;

  @NonNull
  public final TextView tvDownloading;

  @NonNull
  public final FrameLayout adContainer;

  /**
   * No container parameter: the root doubles as container, which is why bind never searches for a
   * container id.
   */
  private ActivityThemeBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvIconSkinsBuiltin,
      @NonNull RecyclerView rvIconSkins,
      @NonNull TextView tvDownloading,
      @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    this.container = rootView;
    this.rvIconSkinsBuiltin = rvIconSkinsBuiltin;
    this.rvIconSkins = rvIconSkins;
    this.tvDownloading = tvDownloading;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThemeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params during inflation while attaching happens only through
    // addView; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ActivityThemeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order matters for the error: with both lists absent, the built-in list's id is the one
      // reported.
      id = R.id.rv_icon_skins_builtin;
      RecyclerView rvIconSkinsBuiltin = ViewBindings.findChildViewById(rootView, id);
      if (rvIconSkinsBuiltin == null) {
        break missingId;
      }

      id = R.id.rv_icon_skins;
      RecyclerView rvIconSkins = ViewBindings.findChildViewById(rootView, id);
      if (rvIconSkins == null) {
        break missingId;
      }

      id = R.id.tv_downloading;
      TextView tvDownloading = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloading == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The cast is unchecked, so a root that is not a LinearLayout throws ClassCastException;
      // container is assigned that same cast object.
      return new ActivityThemeBinding((LinearLayout) rootView, rvIconSkinsBuiltin, rvIconSkins, tvDownloading, adContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
