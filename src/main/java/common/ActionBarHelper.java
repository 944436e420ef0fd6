package common;

import androidx.appcompat.app.ActionBar;

/**
 * The screen's action bar, as {@link BaseActivity#getActionBarHelper()} hands it out.
 */
public class ActionBarHelper {
    private final ActionBar actionBar;

    public ActionBarHelper(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setTitle(String title) {
        actionBar.setTitle(title);
    }
}
