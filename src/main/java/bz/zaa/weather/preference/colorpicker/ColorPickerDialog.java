/*
 * Builds the picker's layout in code: a preview strip, a hex label, four sliders and a
 * transparency box. Each slider move redraws the preview and the hex text from the sliders. The
 * dialog keeps no colour field: the sliders are the state. The listeners the caller sets are read
 * only when OK is pressed.
 */
package bz.zaa.weather.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import pro.caltalio.miweather8.R;

/**
 * Picks an ARGB colour with one slider per channel; the alpha slider can be hidden. OK passes the
 * colour to the colour listener, or, with the transparency box checked, tells the alpha listener.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}

	public interface OnAlphaChangedListener {
		public void onAlphaChanged(boolean enabled);
	}

	private final SeekBar[] channels = new SeekBar[4];
	private final View preview;
	private final TextView hexView;
	private final CheckBox alphaBox;
	private OnColorChangedListener colorListener;
	private OnAlphaChangedListener alphaListener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		// Sizes are in dp and are turned into pixels: on a density-2.0 screen the 16 dp padding is
		// 32 px and the preview strip is 96 px tall.
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * density);
		layout.setPadding(pad, pad, pad, pad);

		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		hexView = new TextView(context);
		layout.addView(hexView);
		// Alpha, red, green, blue: the order of the bytes in the colour.
		int[] values = {Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
		for (int i = 0; i < channels.length; i++) {
			channels[i] = new SeekBar(context);
			// A maximum of 255 makes each slider's progress exactly one colour byte.
			channels[i].setMax(255);
			channels[i].setProgress(values[i]);
			// The listener is attached after the first progress is set, so the single
			// updatePreview call at the end of the constructor draws the first preview.
			channels[i].setOnSeekBarChangeListener(this);
			layout.addView(channels[i]);
		}
		alphaBox = new CheckBox(context);
		alphaBox.setText(R.string.color_picker_transparent);
		layout.addView(alphaBox);
		setView(layout);
		setTitle(R.string.color_picker_title);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A checked box takes precedence: only the alpha listener is told, and the slider
				// colour is not reported. Either listener is skipped when none is set.
				if (alphaBox.isChecked()) {
					if (alphaListener != null) {
						alphaListener.onAlphaChanged(true);
					}
				} else if (colorListener != null) {
					colorListener.onColorChanged(getColor());
				}
			}
		});
		// A null listener makes Cancel just close the dialog.
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
		updatePreview();
	}

	public static String colorToHex(int color) {
		// %08X prints all eight hex digits of the ARGB int: opaque red 0xFFFF0000 gives #FFFF0000,
		// and transparent black gives #00000000.
		return String.format(Locale.US, "#%08X", color);
	}

	public int getColor() {
		return Color.argb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress(), channels[3].getProgress());
	}

	public void setAlphaSliderVisible(boolean visible) {
		channels[0].setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible) {
			// A hidden alpha slider is set to 255, so the returned colour is opaque. setProgress
			// fires onProgressChanged, which refreshes the preview.
			channels[0].setProgress(255);
		}
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		colorListener = listener;
	}

	public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
		alphaListener = listener;
	}

	private void updatePreview() {
		preview.setBackgroundColor(getColor());
		hexView.setText(colorToHex(getColor()));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updatePreview();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
