package pro.caltalio.miweather8.settings.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import pro.caltalio.miweather8.R;

/**
 * A settings row that picks a colour: a tap opens a palette (and, when enabled, a "use the default
 * colour" switch). The chosen colour is stored as an int under the preferences file and key the
 * screen names, and the listener hears of each change.
 */
public class ColorPickerPreference extends LinearLayout implements View.OnClickListener {
    /** The palette: greys, then the hues at two brightnesses. */
    public static final int[] PALETTE = {
            0xFFFFFFFF, 0xFFBDBDBD, 0xFF757575, 0xFF212121, 0xFF000000, 0x80000000,
            0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0,
            0xFFB71C1C, 0xFFE65100, 0xFFF57F17, 0xFF1B5E20, 0xFF0D47A1, 0xFF4A148C};

    /**
     * Hears of a picked colour and of the palette being shown or closed. The callbacks for the
     * palette stand under several names; each one by default passes on to the next.
     */
    public interface ColorPickerListener {
        void onColorChanged(int color);

        /** The "use the default colour" switch changed. */
        default void onDefaultChecked(boolean use) {
        }

        /** The palette was shown (true) or closed (false). */
        default void onPickerToggled(boolean show) {
            onDialogStateChanged(show);
        }

        default void onDialogStateChanged(boolean opened) {
            onDialogToggled(opened);
        }

        default void onDialogToggled(boolean shown) {
            onPickerShown(shown);
        }

        default void onPickerShown(boolean shown) {
            if (!shown) {
                onPickerClosed(true);
            }
        }

        default void onPickerClosed(boolean confirm) {
            onStateChanged(!confirm);
        }

        default void onStateChanged(boolean cancelled) {
        }
    }

    public interface ColorChangeListener extends ColorPickerListener {
    }

    public interface OnColorChangeListener extends ColorPickerListener {
    }

    public interface OnColorChangedListener extends ColorPickerListener {
    }

    /** A listener that names the picked colour's callback onColorPicked. */
    public interface OnColorPickedListener extends ColorPickerListener {
        void onColorPicked(int color);

        @Override
        default void onColorChanged(int color) {
            onColorPicked(color);
        }
    }

    private String preferencesName;
    private String key;
    private boolean defaultSwitchEnabled;
    private boolean defaultSwitchChecked;
    private ColorPickerListener listener;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** Where the colour is stored: a preferences file and a key in it. */
    public void setPreferenceTarget(String preferencesName, String key) {
        this.preferencesName = preferencesName;
        this.key = key;
    }

    public void setStorageKey(String preferencesName, String key) {
        setPreferenceTarget(preferencesName, key);
    }

    public void setPreferenceAndKey(String preferencesName, String key) {
        setPreferenceTarget(preferencesName, key);
    }

    public void setPreferenceKey(String preferencesName, String key) {
        setPreferenceTarget(preferencesName, key);
    }

    public void setStorage(String preferencesName, String key) {
        setPreferenceTarget(preferencesName, key);
    }

    public void bind(String preferencesName, String key) {
        setPreferenceTarget(preferencesName, key);
    }

    public void bindPreference(String preferencesName, String key) {
        setPreferenceTarget(preferencesName, key);
    }

    public void init(String preferencesName, String key) {
        setPreferenceTarget(preferencesName, key);
    }

    public void setColorPickerListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        setColorPickerListener(listener);
    }

    public void setUseDefaultColorSwitchEnabled(boolean enabled) {
        this.defaultSwitchEnabled = enabled;
    }

    public void setUseDefaultColorSwitchChecked(boolean checked) {
        this.defaultSwitchChecked = checked;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /** The stored colour, or white when none is stored. */
    public int getColor() {
        return preferencesName == null ? Color.WHITE : prefs().getInt(key, Color.WHITE);
    }

    /** Stores the colour and tells the listener. */
    public void setColor(int color) {
        if (preferencesName != null) {
            prefs().edit().putInt(key, color).apply();
        }
        defaultSwitchChecked = false;
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    @Override
    public void onClick(View v) {
        showPicker();
    }

    /** Opens the palette. */
    public void showPicker() {
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, 0);
        final AlertDialog[] dialog = new AlertDialog[1];
        if (defaultSwitchEnabled) {
            final SwitchCompat useDefault = new SwitchCompat(context);
            useDefault.setText(R.string.color_picker_use_default);
            useDefault.setChecked(defaultSwitchChecked);
            useDefault.setOnClickListener(view -> {
                defaultSwitchChecked = useDefault.isChecked();
                if (listener != null) {
                    listener.onDefaultChecked(defaultSwitchChecked);
                }
            });
            content.addView(useDefault);
        }
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(6);
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        int current = getColor();
        for (final int color : PALETTE) {
            View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setStroke(color == current ? pad / 4 : 1, Color.GRAY);
            swatch.setBackground(shape);
            swatch.setContentDescription(ColorFormatter.format(color));
            swatch.setOnClickListener(view -> {
                setColor(color);
                dialog[0].dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(pad / 4, pad / 4, pad / 4, pad / 4);
            grid.addView(swatch, params);
        }
        content.addView(grid);
        dialog[0] = new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog[0].setOnDismissListener(d -> {
            if (listener != null) {
                listener.onPickerToggled(false);
            }
        });
        dialog[0].show();
        if (listener != null) {
            listener.onPickerToggled(true);
        }
    }
}
