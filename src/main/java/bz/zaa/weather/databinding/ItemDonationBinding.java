package bz.zaa.weather.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Holds one donation row's views; getRoot returns the row's ConstraintLayout.
 */
public final class ItemDonationBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView amountView;

  @NonNull
  public final TextView descView;

  @NonNull
  public final MaterialButton donateButton;

  @NonNull
  public final ImageView iconView;

  /**
   * amountView and descView are both TextView, so a swap would compile. Pass amount before desc.
   */
  public ItemDonationBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton donateButton, @NonNull ImageView iconView,
      @NonNull TextView amountView, @NonNull TextView descView) {
    this.rootView = rootView;
    this.donateButton = donateButton;
    this.iconView = iconView;
    this.amountView = amountView;
    this.descView = descView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
