/*
 * Wraps the web page dialog layout: a title TextView, a WebView, a close Button and one more
 * Button inside a root LinearLayout. inflate creates the layout and passes its root to bind. bind
 * finds the four children in order and builds the binding, throwing a NullPointerException that
 * names the first id not found. The last Button is stored in two public fields, so either name
 * reaches the same view.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pro.caltalio.miweather8.R;

/**
 * Holds the web page dialog (dialog_webview): title, page, close button and the action button,
 * which callers name button or actionButton.
 */
public final class DialogWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final WebView webView;

  @NonNull
  public final Button btnClose;

  /**
   * Holds the view found under R.id.button; actionButton refers to this same object.
   */
  @NonNull
  public final Button button;

  /**
   * Not looked up on its own; the constructor copies the button argument into it.
   */
  @NonNull
  public final Button actionButton;

  private DialogWebviewBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle,
      @NonNull WebView webView, @NonNull Button btnClose, @NonNull Button button) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.webView = webView;
    this.btnClose = btnClose;
    this.button = button;
    // Both fields get one reference, so a listener or text set through either name changes the
    // single Button.
    this.actionButton = button;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches by hand, so bind gets the new root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first child id not found.
   */
  @NonNull
  public static DialogWebviewBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup so the message after the block names the one that
    // failed. If web_view is missing, id is web_view, and btn_close and button are never searched.
    missingId: {
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // This one lookup feeds both button and actionButton.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      return new DialogWebviewBinding((LinearLayout) rootView, tvTitle, webView, btnClose, button);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
