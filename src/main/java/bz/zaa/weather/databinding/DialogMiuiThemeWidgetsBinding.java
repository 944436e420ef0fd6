package bz.zaa.weather.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the dialog's root layout, two buttons and web view; all four are final and set once in the
 * constructor.
 */
public final class DialogMiuiThemeWidgetsBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final Button firstButton;

    @NonNull
    public final Button secondButton;

    @NonNull
    public final WebView webView;

    public DialogMiuiThemeWidgetsBinding(@NonNull ConstraintLayout rootLayout, @NonNull Button firstButton, @NonNull Button secondButton, @NonNull WebView webView) {
        this.rootLayout = rootLayout;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.webView = webView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        // The root is always the ConstraintLayout passed to the constructor, so it never changes
        // for this binding.
        return this.rootLayout;
    }
}
