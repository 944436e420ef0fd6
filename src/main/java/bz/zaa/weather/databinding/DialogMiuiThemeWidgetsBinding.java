/*
 * Binds the theme-widgets dialog layout. inflate builds the layout without a parent, looks up two
 * buttons and a web view by id, and the constructor stores each view under two field names that
 * point to the same object.
 */
package bz.zaa.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import pro.caltalio.miweather8.R;

public final class DialogMiuiThemeWidgetsBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final Button firstButton;

    @NonNull
    public final Button secondButton;

    @NonNull
    public final WebView webView;

    /** The buttons and page under the names the dialog uses. */
    @NonNull
    public final Button btnConfirm;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final WebView layoutMiuiThemeWidgetsWebview;

    public DialogMiuiThemeWidgetsBinding(@NonNull ConstraintLayout rootLayout, @NonNull Button firstButton, @NonNull Button secondButton, @NonNull WebView webView) {
        this.rootLayout = rootLayout;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.webView = webView;
        // The aliases share the views passed in, so a listener set through btnConfirm is set on
        // firstButton too.
        this.btnConfirm = firstButton;
        this.btnCancel = secondButton;
        this.layoutMiuiThemeWidgetsWebview = webView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return this.rootLayout;
    }

    @NonNull
    public static DialogMiuiThemeWidgetsBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the caller must attach getRoot() to a window or container itself.
        View root = inflater.inflate(R.layout.dialog_miui_theme_widgets, null, false);
        // The cast throws ClassCastException unless the layout's root element is a
        // ConstraintLayout.
        return new DialogMiuiThemeWidgetsBinding((ConstraintLayout) root, root.findViewById(R.id.btn_confirm),
                root.findViewById(R.id.btn_cancel), root.findViewById(R.id.web_view));
    }
}
