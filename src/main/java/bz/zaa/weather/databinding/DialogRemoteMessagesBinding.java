/*
 * Wraps the remote messages dialog layout: a title TextView, a RecyclerView for the messages and a
 * close Button inside a root LinearLayout. inflate creates the layout and hands the root to bind.
 * bind finds the three children by id in that order and builds the binding. A child that is not
 * found makes bind throw a NullPointerException naming that id.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

/**
 * Holds the remote messages dialog (dialog_remote_messages): title, message list and close button.
 */
public final class DialogRemoteMessagesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final RecyclerView rvMessages;

  @NonNull
  public final Button btnClose;

  private DialogRemoteMessagesBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle,
      @NonNull RecyclerView rvMessages, @NonNull Button btnClose) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.rvMessages = rvMessages;
    this.btnClose = btnClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRemoteMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither a parent nor attachment is used, so the root has no layout params from a container
    // until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRemoteMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is done manually after inflation, so bind gets the inflated root and not the parent
    // the inflater would return when attaching.
    View root = inflater.inflate(R.layout.dialog_remote_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static DialogRemoteMessagesBinding bind(@NonNull View rootView) {
    int id;
    // The id variable is set before each lookup and read after the block. If tv_title is found but
    // rv_messages is not, the break leaves id as rv_messages; the exception names it, and
    // btn_close is not searched.
    missingId: {
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.rv_messages;
      RecyclerView rvMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvMessages == null) {
        break missingId;
      }

      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // Reached only when all three children were found; the root must be a LinearLayout or the
      // cast throws.
      return new DialogRemoteMessagesBinding((LinearLayout) rootView, tvTitle, rvMessages, btnClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
