/*
 * Implements ViewBinding with no fields, and its getRoot returns null, so it binds no view.
 */
package bz.zaa.weather.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreferenceStepperFullBinding implements ViewBinding {
    @Override
    @NonNull
    public View getRoot() {
        return null;
    }
}
