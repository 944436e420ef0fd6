/*
 * Shows and edits the weather notification settings: an on/off switch that needs a device
 * permission, a notification type chosen from a list dialog, a show-update-date switch, a
 * temperature icons row and two color pickers. onCreate inflates the layout, and init then finds
 * the views and fills them from ThemeManager.notifyPrefs. The two update methods fill the
 * summaries next, and click listeners are bound last, so every field a handler touches is already
 * set. Each change writes the preference and then calls WidgetUpdater.refresh. The temp icons row
 * is shown only while the stored type equals notif_type_temp, and the child settings only while
 * notifications are active.
 */
package pro.caltalio.miweather8.settings;

import core.AppUtils;
import core.BaseActivity;
import core.DeviceCheck;
import core.ListDialogFragment;
import core.LocationHelper;
import core.LocationInfo;
import core.ThemeManager;
import core.WidgetUpdater;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.colorpicker.ColorFormatter;
import pro.caltalio.miweather8.settings.colorpicker.ColorPickerPreference;

public class ActivityNotifications
extends BaseActivity
{
    public View rootView;
    public SwitchCompat notifyOnOffSwitch;
    public LinearLayout childSettingsLayout;
    public LinearLayout notifyTypeLayout;
    public TextView notifyTypeSummary;
    public LinearLayout tempIconsLayout;
    public TextView iconsSummary;
    public SwitchCompat showUpdateDateSwitch;

    public static TextView getNotifyTypeSummary(ActivityNotifications activityNotifications) { return activityNotifications.notifyTypeSummary; }
    public static LinearLayout getTempIconsLayout(ActivityNotifications activityNotifications) { return activityNotifications.tempIconsLayout; }

    /**
     * Case-insensitive linear search that returns the first matching index. It returns -1 when
     * either argument is null or nothing matches, and callers treat -1 as "fall back to the first
     * value".
     */
    private int indexOf(String[] values, String str) {
        int i = 0;
        if (values == null || str == null) {
            return -1;
        }
        while (i < values.length) {
            if (values[i].equalsIgnoreCase(str)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * The switches are wired only when they were found, but the two rows are used without a check,
     * so this must run after init has assigned them.
     */
    private void bindClickListeners() {
        if (this.notifyOnOffSwitch != null) {
            notifyOnOffSwitch.setOnClickListener(ActivityNotifications.this::onNotifyOnOffClicked);
        }
        if (this.showUpdateDateSwitch != null) {
            showUpdateDateSwitch.setOnClickListener(ActivityNotifications.this::onShowUpdateDateClicked);
        }
        notifyTypeLayout.setOnClickListener(ActivityNotifications.this::onNotifyTypeClicked);
        tempIconsLayout.setOnClickListener(ActivityNotifications.this::onTempIconsClicked);
    }

    public final boolean hasNoPermission() {
        return !DeviceCheck.hasPermission(this);
    }

    /**
     * entries and values are parallel arrays: the stored type is looked up in values, and the
     * label at the same index is shown. A stored type that matches nothing, or is null, is
     * overwritten with values[0], so the preference and the summary agree on the first entry.
     */
    public final void updateNotifyTypeSummary() {
        String[] entries = getResources().getStringArray(R.array.weather_notif_type_entries);
        String[] values = getResources().getStringArray(R.array.weather_notif_type_values);
        int index = indexOf(values, ThemeManager.notifyPrefs.getType(this));
        if (index == -1) {
            index = 0;
            ThemeManager.notifyPrefs.setType(this, values[0]);
        }
        notifyTypeSummary.setText(entries[index]);
    }

    /**
     * Resolves a location from the current theme mode. When none is found the previous text is
     * kept, but the summary is made visible either way.
     */
    public final void updateIconsSummary() {
        LocationInfo loc = LocationHelper.findLocation(this, ThemeManager.themeMode.getCurrent(this));
        if (loc != null) {
            this.iconsSummary.setText(loc.name);
        }
        iconsSummary.setVisibility(View.VISIBLE);
    }

    /**
     * A SwitchCompat flips its checked state before this listener runs, so isChecked() already
     * holds the new choice. Without the permission nothing is saved here;
     * onRequestPermissionsResult saves the switch state once every permission is granted.
     */
    public final void onNotifyOnOffClicked(View view) {
        if (this.hasNoPermission()) {
            DeviceCheck.requestPermission(this);
        } else {
            ThemeManager.notifyPrefs.setEnabled(this, ActivityNotifications.this.notifyOnOffSwitch.isChecked());
            WidgetUpdater.refresh(this);
            childSettingsLayout.setVisibility((ActivityNotifications.this.notifyOnOffSwitch.isChecked() ? View.VISIBLE : View.GONE));
        }
    }

    public final void onShowUpdateDateClicked(View view) {
        ThemeManager.notifyPrefs.setShowUpdateDate(this, showUpdateDateSwitch.isChecked());
        WidgetUpdater.refresh(this);
    }

    public final void onNotifyTypeClicked(View view) {
        showNotifyTypeDialog();
    }

    public final void onTempIconsClicked(View view) {
        AppUtils.openIconSettings(this);
    }

    /**
     * Repeats the lookup from updateNotifyTypeSummary so the dialog opens with the current type
     * preselected. An unknown stored type is reset to values[0] first.
     */
    public final void showNotifyTypeDialog() {
        final String[] entries = getResources().getStringArray(R.array.weather_notif_type_entries);
        final String[] values = getResources().getStringArray(R.array.weather_notif_type_values);
        int index = indexOf(values, ThemeManager.notifyPrefs.getType(this));
        if (index == -1) {
            index = 0;
            ThemeManager.notifyPrefs.setType(this, values[0]);
        }
        ListDialogFragment dlg = ListDialogFragment.newInstance(R.string.settings_notify_type_title, R.array.weather_notif_type_entries, index);
        dlg.setOnItemSelectedListener(new ListDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // position indexes both arrays. The type is stored before it is read back for the
                // icons row, so the row's visibility follows the new choice.
                ThemeManager.notifyPrefs.setType(ActivityNotifications.this, values[position]);
                getNotifyTypeSummary(ActivityNotifications.this).setText(entries[position]);
                WidgetUpdater.refresh(ActivityNotifications.this);
                getTempIconsLayout(ActivityNotifications.this)
                    .setVisibility(ThemeManager.notifyPrefs.getType(ActivityNotifications.this).equals("notif_type_temp") ? View.VISIBLE : View.GONE);
            }
        });
        dlg.show(getFragmentManager(), "mNotifType");
    }

    private void init() {
        rootView = findViewById(R.id.activity_settings_notifications);
        // Notifications count as active only when the permission is granted and the preference is
        // enabled. This one value sets both the switch and, at the end of init, the child settings
        // visibility.
        boolean bActive = !hasNoPermission() && ThemeManager.notifyPrefs.isEnabled(this);
        notifyOnOffSwitch = (SwitchCompat) findViewById(R.id.checkbox_notify_onoff);
        if (notifyOnOffSwitch != null) {
            notifyOnOffSwitch.setChecked(bActive);
        }
        showUpdateDateSwitch = (SwitchCompat) findViewById(R.id.checkbox_notifications_show_update_date);
        if (showUpdateDateSwitch != null) {
            showUpdateDateSwitch.setChecked(ThemeManager.notifyPrefs.isShowUpdateDate(this));
        }
        notifyTypeLayout = (LinearLayout) findViewById(R.id.pref_notify_type);
        notifyTypeSummary = (TextView) findViewById(R.id.summary_notify_type);
        tempIconsLayout = (LinearLayout) findViewById(R.id.pref_cat_temp_icons);
        iconsSummary = (TextView) findViewById(R.id.summary_icons);
        this.tempIconsLayout
                .setVisibility(ThemeManager.notifyPrefs.getType(this).equals("notif_type_temp") ? View.VISIBLE : View.GONE);
        final TextView bgSummary = (TextView) findViewById(R.id.pref_notifications_background_color_summary);
        // Integer.MIN_VALUE marks "no custom color". In that case the summary shows the default
        // label instead of a formatted color, and the picker's use-default switch is checked
        // further down.
        int color = ThemeManager.notifyPrefs.getBackgroundColor(this);
        if (color != Integer.MIN_VALUE) {
            bgSummary.setText(ColorFormatter.format(color));
        } else {
            bgSummary.setText(R.string.geolocation_names_source_default);
        }
        final TextView textSummary = (TextView) findViewById(R.id.pref_notifications_text_color_summary);
        int textColor = ThemeManager.notifyPrefs.getTextColor(this);
        if (textColor != Integer.MIN_VALUE) {
            textSummary.setText(ColorFormatter.format(textColor));
        } else {
            textSummary.setText(R.string.geolocation_names_source_default);
        }
        // Each picker is given the preferences name and the key it works with, plus a use-default
        // switch. Its listener mirrors a picked color into the summary and then refreshes.
        ColorPickerPreference colorPickerBg = (ColorPickerPreference) findViewById(R.id.pref_notifications_background_color);
        colorPickerBg
            .setPreferenceTarget("pro.caltalio.miweather8.Preferences", "weather_notification_bg_color");
        colorPickerBg
            .setUseDefaultColorSwitchEnabled(true);
        colorPickerBg.setColorPickerListener(new ColorPickerPreference.ColorPickerListener() {
            @Override
            public void onColorChanged(int color) {
                bgSummary.setText(ColorFormatter.format(color));
                WidgetUpdater.refresh(ActivityNotifications.this);
            }

            @Override
            public void onDefaultChecked(boolean use) {
                if (use) {
                    bgSummary.setText(R.string.geolocation_names_source_default);
                }
                ThemeManager.notifyPrefs.setBackgroundColor(ActivityNotifications.this, Integer.MIN_VALUE);
                WidgetUpdater.refresh(ActivityNotifications.this);
            }
        });
        if (color == Integer.MIN_VALUE) {
            colorPickerBg.setUseDefaultColorSwitchChecked(true);
        }
        ColorPickerPreference colorPickerText = (ColorPickerPreference) findViewById(R.id.pref_notifications_text_color);
        colorPickerText
            .setPreferenceTarget("pro.caltalio.miweather8.Preferences", "weather_notification_text_color");
        colorPickerText
            .setUseDefaultColorSwitchEnabled(true);
        colorPickerText.setColorPickerListener(new ColorPickerPreference.ColorPickerListener() {
            @Override
            public void onColorChanged(int color) {
                textSummary.setText(ColorFormatter.format(color));
                WidgetUpdater.refresh(ActivityNotifications.this);
            }

            @Override
            public void onDefaultChecked(boolean use) {
                if (use) {
                    textSummary.setText(R.string.geolocation_names_source_default);
                }
                ThemeManager.notifyPrefs.setTextColor(ActivityNotifications.this, Integer.MIN_VALUE);
                WidgetUpdater.refresh(ActivityNotifications.this);
            }
        });
        if (textColor == Integer.MIN_VALUE) {
            colorPickerText.setUseDefaultColorSwitchChecked(true);
        }
        // Looked up last; bActive from the top of init decides whether the dependent settings
        // start hidden or shown.
        childSettingsLayout=(LinearLayout)findViewById(R.id.notification_child_settings);
        childSettingsLayout.setVisibility(!bActive?View.GONE:View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init's findViewById calls depend on it.
        setContentView(R.layout.activity_settings_notifications);
        setHomeEnabled(true);
        init();
        // Needs notifyTypeSummary assigned by init; bindClickListeners comes after both summaries
        // are filled.
        updateNotifyTypeSummary();
        updateIconsSummary();
        bindClickListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 7 is handled, and only when every permission was granted. The
            // switch's current checked state is then saved, refreshed and applied to the child
            // settings, as in onNotifyOnOffClicked. A denied request leaves the preference
            // unchanged.
            case 7: {
                if (DeviceCheck.allGranted(grantResults)) {
                    ThemeManager.notifyPrefs.setEnabled(this, notifyOnOffSwitch.isChecked());
                    WidgetUpdater.refresh(this);
                    childSettingsLayout.setVisibility((notifyOnOffSwitch.isChecked() ? View.VISIBLE : View.GONE));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after openIconSettings, so the summary
        // shows the location for the current theme mode again.
        updateIconsSummary();
    }
}
