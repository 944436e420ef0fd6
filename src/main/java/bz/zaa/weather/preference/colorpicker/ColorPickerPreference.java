/*
 * Stores a widget colour as an int in the "appwidgets" preferences, under a key given through
 * setKey. Until a key is given, it falls back to the inherited colorValue field. A click opens a
 * ColorPickerDialog seeded with the current colour, with this row as both of its listeners. A
 * picked colour is written to the preferences before the superclass handles it.
 */
package bz.zaa.weather.preference.colorpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import bz.zaa.weather.preference.StepperPreferenceFull;

/**
 * The colour row of the widget settings: the swatch of StepperPreferenceFull, stored under its key
 * in the "appwidgets" preferences; a click opens the picker.
 */
public class ColorPickerPreference extends StepperPreferenceFull {
	public interface ColorPickerListener extends StepperPreferenceFull.ColorPickerListener {
	}

	private String key = null;
	private boolean alphaSlider = true;
	/** The colour shown while none is stored under the key. */
	public int defaultColor = Color.WHITE;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			// The attribute is read with a null namespace, so it is matched without a prefix; when
			// it is absent, the alpha slider is shown.
			alphaSlider = attrs.getAttributeBooleanValue(null, "alphaSlider", true);
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences("appwidgets", Context.MODE_PRIVATE);
	}

	public void setKey(String key) {
		this.key = key;
		// Reloads the colour stored for the new key before the swatch is redrawn.
		colorValue = getColorValue();
		updatePreview();
	}

	@Override
	public String getPreferenceKey() {
		return key;
	}

	@Override
	public int getColorValue() {
		if (TextUtils.isEmpty(key)) {
			return colorValue;
		}
		return getPrefs().getInt(key, defaultColor);
	}

	@Override
	public void onColorChanged(int color) {
		if (!TextUtils.isEmpty(key)) {
			getPrefs().edit().putInt(key, color).apply();
		}
		super.onColorChanged(color);
	}

	public void showDialog() {
		ColorPickerDialog dialog = new ColorPickerDialog(getContext(), getColorValue());
		dialog.setAlphaSliderVisible(alphaSlider);
		dialog.setOnColorChangedListener(this);
		dialog.setOnAlphaChangedListener(this);
		dialog.show();
	}
}
