package core;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the city list, detail and settings screens: an action bar whose home button goes
 * back.
 */
public class BaseActivity extends AppCompatActivity {

    /** Shows the action bar's home (up) button when asked. */
    public void setupToolbar(boolean showHome) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHome);
        }
    }

    public void setHomeEnabled(boolean showHome) {
        setupToolbar(showHome);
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
