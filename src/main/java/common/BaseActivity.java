package common;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import pro.caltalio.miweather8.R;

/**
 * Base of the settings, detail and configuration screens: the app theme the user chose, and an
 * action bar whose home button goes back.
 */
public class BaseActivity extends AppCompatActivity {

    /** The current theme's background colour (0 when the theme names none). */
    public static class ThemeInfo {
        public int color;
    }

    /** The current theme's window style. */
    public static class ThemeStyle {
        public int backgroundColor;
    }

    /** The chosen language and font scale. */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(unnamed.LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        switch (ThemeManager.ThemeMode.getThemeStyle(this)) {
            case DARK:
                setTheme(R.style.AppTheme_Dark);
                break;
            case BLACK:
                setTheme(R.style.AppTheme_Black);
                break;
            default:
                setTheme(R.style.AppTheme_Light);
                break;
        }
        super.onCreate(savedInstanceState);
    }

    /** Shows the action bar's home (up) button when asked. */
    public void setupActionBar(boolean showHome) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHome);
        }
    }

    public void enableBackButton(boolean showHome) {
        setupActionBar(showHome);
    }

    public void setBackEnabled(boolean showHome) {
        setupActionBar(showHome);
    }

    public void setHomeUp(boolean showHome) {
        setupActionBar(showHome);
    }

    public void enableHomeUp(boolean showHome) {
        setupActionBar(showHome);
    }

    /** The action bar, or null when the screen has none. */
    public ActionBarHelper getActionBarHelper() {
        ActionBar bar = getSupportActionBar();
        return bar == null ? null : new ActionBarHelper(bar);
    }

    public ThemeStyle getThemeStyle() {
        ThemeStyle style = new ThemeStyle();
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            style.backgroundColor = value.data;
        }
        return style;
    }

    public ThemeInfo getThemeInfo() {
        ThemeInfo info = new ThemeInfo();
        info.color = getThemeStyle().backgroundColor;
        return info;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
