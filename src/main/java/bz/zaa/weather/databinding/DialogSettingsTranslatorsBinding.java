/*
 * Gives typed access to the translators dialog views: two buttons, a list and a title under a
 * ConstraintLayout root. The inflate overloads converge on bind, which requires all four children
 * and otherwise throws naming the first one missing.
 */
package bz.zaa.weather.databinding;

import pro.caltalio.miweather8.R;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class DialogSettingsTranslatorsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final RecyclerView translatorsList;

  public DialogSettingsTranslatorsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button closeButton, @NonNull Button okButton,
      @NonNull RecyclerView translatorsList, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.okButton = okButton;
    this.translatorsList = translatorsList;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingsTranslatorsBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root, as with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsTranslatorsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, if given, only supplies layout params here; attaching happens in the next step,
    // and asking to attach with a null parent throws.
    View root = inflater.inflate(R.layout.dialog_settings_translators, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static DialogSettingsTranslatorsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run close, ok, list, title; when several are absent only the first in that order is
    // reported, so missing ok and title reports ok_button.
    missingId: {
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.translators_list;
      RecyclerView translatorsList = ViewBindings.findChildViewById(rootView, id);
      if (translatorsList == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Arguments follow the constructor order, which puts the list before the title.
      return new DialogSettingsTranslatorsBinding((ConstraintLayout) rootView, closeButton, okButton, translatorsList, titleView);
    }
    // Turns the integer id into its resource name for a readable exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
