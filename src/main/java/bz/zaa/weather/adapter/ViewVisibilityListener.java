/*
 * Saves a toggle's checked state as a boolean preference whose key ends in the index given at
 * construction, so each toggle needs its own listener instance.
 */
package bz.zaa.weather.adapter;

import android.widget.CompoundButton;

import app.weather.lib.utils.AppPrefs;

public final class ViewVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    public final int index;

    public ViewVisibilityListener(int index) {
        this.index = index;
    }

    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        int i = index;
        // For index 3 the key is key_data_views_visibility_3; unchecking writes false under that
        // key rather than removing it.
        AppPrefs.putBoolean("key_data_views_visibility_" + i, isChecked);
    }
}
