package bz.zaa.weather.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import bz.zaa.weather.view.EmptyViewRecyclerView;

/**
 * Holds the font list dialog's views; getRoot returns the outer ConstraintLayout.
 */
public final class DialogFontsListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EmptyViewRecyclerView fontList;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final AutoCompleteTextView searchInput;

  @NonNull
  public final TextView titleView;

  /**
   * Both buttons and three text views share types, so swapped arguments still compile. Pass
   * negative before positive, messageView before searchInput, and titleView last.
   */
  public DialogFontsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button negativeButton, @NonNull Button positiveButton,
      @NonNull TextView messageView, @NonNull AutoCompleteTextView searchInput,
      @NonNull EmptyViewRecyclerView fontList, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.messageView = messageView;
    this.searchInput = searchInput;
    this.fontList = fontList;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
