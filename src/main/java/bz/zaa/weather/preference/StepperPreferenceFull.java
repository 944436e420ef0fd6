/*
 * A LinearLayout row that shows a color swatch and reacts to a ColorPickerDialog's color and alpha
 * callbacks. Each color change is stored in colorValue, redrawn into the child image_color_preview
 * as a bordered square bitmap over a checkerboard, and passed on to an optional
 * ColorPickerListener. The saved instance state wraps only the superclass state.
 */
package bz.zaa.weather.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bz.zaa.weather.preference.colorpicker.ColorPickerDialog;

import drawable.CheckerboardDrawable;

import pro.caltalio.miweather8.R;

public class StepperPreferenceFull extends LinearLayout implements ColorPickerDialog.OnColorChangedListener, ColorPickerDialog.OnAlphaChangedListener {
	public interface ColorPickerListener {
		public void onColorChanged(int color);
		public void onAlphaChanged(boolean enabled);
	}
	public int colorValue = 0;
	/**
	 * Set once in the constructor; it scales both the swatch size and the checkerboard cell size.
	 */
	public float density = 0;
	public ColorPickerListener colorPickerListener = null;

	public StepperPreferenceFull(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		this.density = getContext().getResources().getDisplayMetrics().density;
		if (attrs != null) {
			attrs.getAttributeBooleanValue(null, "alphaSlider", true);
		}
	}

	private Bitmap getPreviewBitmap() {
		// The side is 31 dp truncated to pixels: density 1.5 gives 46.5, which becomes 46.
		int d = (int) (31 * density);
		int color = colorValue;
		int borderColor = 0xFF888888;

		Bitmap bm = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		int w = bm.getWidth();
		int h = bm.getHeight();
		int c = 0;

		// Fill the swatch with the color, leaving a 2px gray border
		for (int i = 0; i < w; i++) {
			// Starting j at i and mirroring each pixel to (j, i) covers the square in half the
			// iterations. This is correct only because the border test is symmetric in i and j and
			// the bitmap is square. Diagonal pixels are written once.
			for (int j = i; j < h; j++) {
				// The border is any row or column at 0, 1, w-2 or w-1; with w = 31 that is columns
				// 0, 1, 29 and 30.
				c = (i <= 1 || j <= 1 || i >= w-2 || j >= h-2) ? borderColor : color;
				bm.setPixel(i, j, c);
				if (i != j) {
					bm.setPixel(j, i, c);
				}
			}
		}

		return bm;
	}

	@Override
	public void onColorChanged(int color) {
		// colorValue is set before the redraw because getPreviewBitmap reads it.
		colorValue = color;
		updatePreview();
		String POPUP_PREFS = null;
		String POPUP_PREF_COLOR = null;
		if (!TextUtils.isEmpty(POPUP_PREFS) && !TextUtils.isEmpty(POPUP_PREF_COLOR) && !TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)) {
			getContext().getSharedPreferences(POPUP_PREFS, Context.MODE_PRIVATE).edit()
					.putInt(POPUP_PREF_COLOR, color).apply();
		}
		if (colorPickerListener != null) {
			colorPickerListener.onColorChanged(color);
		}
	}

	@Override
	public void onAlphaChanged(boolean enabled) {
		if (enabled) {
			// Enabling alpha first sets the color to Integer.MIN_VALUE (0x80000000) through the
			// full change path, so the listener gets onColorChanged before onAlphaChanged.
			onColorChanged(Integer.MIN_VALUE);
		}
		if (colorPickerListener != null) {
			colorPickerListener.onAlphaChanged(enabled);
		}
	}

	public final void updatePreview() {
		ImageView pv = (ImageView) findViewById(R.id.image_color_preview);
		// The method returns quietly when the preview child is absent, for example before
		// inflation has finished.
		if (pv == null) {
			return;
		}
		setVisibility(VISIBLE);
		// The checkerboard shows through translucent swatch colors; each cell is 5 dp.
		pv.setBackgroundDrawable(new CheckerboardDrawable((int)(5 * density)));
		pv.setImageBitmap(getPreviewBitmap());
	}

	public int getColorValue() {
		String POPUP_PREFS = null;
		String POPUP_PREF_COLOR = null;
		if (!TextUtils.isEmpty(POPUP_PREFS) && !TextUtils.isEmpty(POPUP_PREF_COLOR)) {
			return getContext().getSharedPreferences(POPUP_PREFS, Context.MODE_PRIVATE).getInt(POPUP_PREF_COLOR, 0);
		}
		return colorValue;
	}

	public String getPreferenceKey() {
		return null;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only after inflation, so this is the first point at which the initial
		// colorValue can be drawn.
		updatePreview();
	}

	@Override
	public void onRestoreInstanceState(android.os.Parcelable state) {
		// Only a SavedState is unwrapped; any other state goes to the superclass unchanged.
		if (state != null && state instanceof SavedState) {
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public android.os.Parcelable onSaveInstanceState() {
		// No color is stored here, so colorValue is not restored when the view is recreated.
		SavedState ss = new SavedState(super.onSaveInstanceState());
		return ss;
	}

	/**
	 * Sets the color picker listener.
	 * @param listener
	 */
	public void setColorPickerListener(ColorPickerListener listener) {
		this.colorPickerListener = listener;
	}

	/**
	 * Set preference value
	 * @param value
	 */
	public void setColorValue(int value) {
		// Goes through onColorChanged, so setting a value also redraws the preview and notifies
		// the listener.
		onColorChanged(value);
	}

	public static class SavedState extends BaseSavedState {

		public Bundle bundle;

		/**
		 * Reads in the same order that writeToParcel writes: superclass state first, then the
		 * bundle.
		 */
		public SavedState(Parcel in) {
			super(in);
			bundle = in.readBundle();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeBundle(bundle);
		}

		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
