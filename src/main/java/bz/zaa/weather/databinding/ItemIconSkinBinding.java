package bz.zaa.weather.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds one icon skin row's views.
 */
public final class ItemIconSkinBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout iconContainer;

  @NonNull
  public final ImageView previewView;

  @NonNull
  public final TextView titleView;

  /**
   * rootView and iconContainer are both ConstraintLayout. The root must come first.
   */
  public ItemIconSkinBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout iconContainer, @NonNull ImageView previewView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.iconContainer = iconContainer;
    this.previewView = previewView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
