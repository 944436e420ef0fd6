/*
 * Wraps one card row of the data order layout: a visibility CheckBox, a title TextView and up and
 * down Buttons under a root LinearLayout. The inflate overloads create the row and pass its root
 * to bind. bind finds the four children in order and builds the binding. bind also accepts a row
 * inflated elsewhere, and a missing child makes it throw a NullPointerException naming that id.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

/**
 * Holds one card row of the data order screen (item_data_view).
 */
public final class ItemDataViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbVisible;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final Button btnUp;

  @NonNull
  public final Button btnDown;

  private ItemDataViewBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbVisible,
      @NonNull TextView tvTitle,
      @NonNull Button btnUp,
      @NonNull Button btnDown) {
    this.rootView = rootView;
    this.cbVisible = cbVisible;
    this.tvTitle = tvTitle;
    this.btnUp = btnUp;
    this.btnDown = btnDown;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDataViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no layout params from its future container; callers that add it
    // to a list should prefer the three-argument form with the list as parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDataViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done here by hand, so bind always receives the row root and not the parent the
    // inflater returns when attaching.
    View root = inflater.inflate(R.layout.item_data_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static ItemDataViewBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so the message after the block names the failure. If
    // cb_visible and tv_title are found but btn_up is not, the exception names btn_up and btn_down
    // is never searched.
    missingId: {
      id = R.id.cb_visible;
      CheckBox cbVisible = ViewBindings.findChildViewById(rootView, id);
      if (cbVisible == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.btn_up;
      Button btnUp = ViewBindings.findChildViewById(rootView, id);
      if (btnUp == null) {
        break missingId;
      }

      id = R.id.btn_down;
      Button btnDown = ViewBindings.findChildViewById(rootView, id);
      if (btnDown == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the row root must be a LinearLayout or the
      // cast throws ClassCastException.
      return new ItemDataViewBinding((LinearLayout) rootView, cbVisible, tvTitle, btnUp, btnDown);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
