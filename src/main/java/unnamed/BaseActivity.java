package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the city search and widget configuration screens.
 */
public class BaseActivity extends AppCompatActivity {

    /** Stores what the screen edits and closes it; the widget configuration screens save here. */
    public void onSaveAndExit() {
        finish();
    }

    public void onSaveRequested() {
        onSaveAndExit();
    }
}
