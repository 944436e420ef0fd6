package unnamed;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the city search and widget configuration screens. The action bar's home button runs
 * the screen's save-and-close step, which screens name in several ways; each name passes on to
 * the next, and the last one closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeButtonClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onHomeButtonClick() {
        onHomePressed();
    }

    public void onHomePressed() {
        onBackButtonClicked();
    }

    public void onBackButtonClicked() {
        onBackAction();
    }

    public void onBackAction() {
        onExitRequested();
    }

    public void onExitRequested() {
        onConfirm();
    }

    public void onConfirm() {
        onSave();
    }

    public void onSave() {
        onSaveRequested();
    }

    public void onSaveRequested() {
        onCloseRequested();
    }

    protected void onCloseRequested() {
        onSaveAndExit();
    }

    /** Stores what the screen edits and closes it; the widget configuration screens save here. */
    public void onSaveAndExit() {
        finishWithoutSave();
    }

    /** Closes the screen. */
    public void finishWithoutSave() {
        finish();
    }
}
