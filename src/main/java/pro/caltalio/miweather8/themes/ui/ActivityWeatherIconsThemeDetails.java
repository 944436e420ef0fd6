/*
 * Shows the details of one icon set, named by the "theme_packageName" extra, in weather or
 * temperature mode according to the "weather_icons" extra. onCreate sets the background through
 * updateWallpaper and fills the header from the theme's LocationInfo. It fills a grid with icons
 * found by scanning this app's R.drawable field names for a mode prefix, then resolving each name
 * in this app's resources or in the theme package's resources. The apply button stores the package
 * as the current set for the mode, refreshes widgets and data, and closes the screen. The delete
 * button, shown only for non-built-in keys, opens the system uninstall screen. A permission grant
 * for request code 5 reruns updateWallpaper.
 */
package pro.caltalio.miweather8.themes.ui;

import com.bumptech.glide.Glide;

import common.BaseActivity;
import common.DeviceCheck;
import common.DrawableUtils;
import common.LocationHelper;
import common.LocationInfo;
import common.NetworkUtils;
import common.ThemeManager;
import common.WidgetUpdater;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pro.caltalio.miweather8.R;

public class ActivityWeatherIconsThemeDetails extends BaseActivity {
    public ImageView wallpaperView = null;
    /**
     * Null when loadThemeInfo fails. onCreate then stops after setting the background, leaving the
     * header empty, the grid without an adapter and both buttons without listeners.
     */
    public LocationInfo theme = null;
    public boolean weatherIcons = false;

    public class ThemeIconAdapter extends BaseAdapter {
        public Context context;
        public int itemWidth;
        public int itemHeight;
        /**
         * Replaced by the list passed to the constructor.
         */
        public List<IconEntry> items = new ArrayList();

        public ThemeIconAdapter(Context context, List<IconEntry> items) {
            this.context = context;
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Cells are square at one sixth of the screen width, so a 1080 px screen gives 180 ×
            // 180 px cells.
            this.itemWidth = screenWidth / 6;
            this.itemHeight = screenWidth / 6;
            this.items = items;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            IconCellHolder holder;
            // Inflates and sets up a holder only for new cells; recycled cells reuse the holder
            // stored in their tag. Layout params are applied again each time, so every cell keeps
            // the same size.
            if (convertView == null) {
                convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.theme_detail_item, parent, false);
                holder = new IconCellHolder();
                holder.container = convertView.findViewById(R.id.theme_detail_container);
                holder.imageView = convertView.findViewById(R.id.theme_detail_image);
                convertView.setTag(holder);
            } else {
                holder = (IconCellHolder) convertView.getTag();
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            params.width = this.itemWidth;
            params.height = this.itemHeight;
            holder.container.setLayoutParams(params);
            IconEntry iconEntry = (IconEntry) getItem(position);
            Object iconImage = iconEntry.packageName.equals(getPackageName()) ? ActivityWeatherIconsThemeDetails.this.getResources().getIdentifier(iconEntry.name, "drawable", iconEntry.packageName) : Uri.parse("android.resource://" + iconEntry.packageName + "/" + iconEntry.resId);
            Glide.with(getApplicationContext())
                    .load(iconImage)
                    .into(holder.imageView);
            return convertView;
        }

        public class IconCellHolder {
            public RelativeLayout container;
            public ImageView imageView;

            public IconCellHolder() {
            }
        }
    }


    public class IconEntry {
        public int resId;
        public String name;
        public String packageName;

        public IconEntry(int resId, String name, String packageName) {
            this.resId = resId;
            this.name = name;
            this.packageName = packageName;
        }
    }

    /**
     * Built-in keys are not real packages: their icons live in this app and are picked by
     * matchesIconName. For other packages, names are taken from this app's R.drawable and looked
     * up by the same name in the theme package, so a theme can only supply icons whose names also
     * exist here. On any exception the trace is printed and the entries collected so far are
     * returned. An unknown package makes getResourcesForApplication throw, which gives an empty
     * list.
     */
    public final List loadIcons(String packageName) {
        if (isBuiltInPackage(packageName)) {
            List<IconEntry> list = new ArrayList();
            try {
                Resources res = getResources();
                for (Field field : R.drawable.class.getFields()) {
                    if (matchesIconName(packageName, field.getName())) {
                        int intValue = res.getIdentifier(field.getName(), "drawable", getPackageName());
                        // getIdentifier returns 0 when no drawable has that name, so such names
                        // are skipped.
                        if (intValue != 0) {
                            list.add(new IconEntry(intValue, field.getName(), getPackageName()));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
        List<IconEntry> list = new ArrayList();
        try {
            Resources res = getPackageManager().getResourcesForApplication(packageName);
            for (Field field : R.drawable.class.getFields()) {
                // Only the prefix for the current mode is checked here, with no per-set filter.
                if (field.getName().startsWith(weatherIcons ? "weather_icon_" : "notif_temp_")) {
                    int intValue2 = res.getIdentifier(field.getName(), "drawable", packageName);
                    if (intValue2 != 0) {
                        list.add(new IconEntry(intValue2, field.getName(), packageName));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public final boolean isBuiltInPackage(String packageName) {
        // Null or empty input becomes "", which equals no key and so returns false.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }
        return weatherIcons ? packageName.equals("miui8") || packageName.equals("yunos") || packageName.equals("simple") : packageName.equals("default") || packageName.equals("default_big");
    }

    /**
     * In weather mode the prefix after "weather_icon_" picks the set. "weather_icon_yunos_rain"
     * matches only "yunos", while a name such as "weather_icon_sunny", which starts with neither
     * "weather_icon_miui8" nor "weather_icon_yunos", matches only "simple". In temperature mode
     * "default_big" needs the "notif_temp_big_" prefix, while "default" accepts every
     * "notif_temp_" name, including the big ones. Any other key matches nothing.
     */
    public final boolean matchesIconName(String packageName, String name) {
        if (weatherIcons) {
            if (!name.startsWith("weather_icon_")) {
                return false;
            }
            boolean miui8 = name.startsWith("weather_icon_miui8");
            boolean yunos = name.startsWith("weather_icon_yunos");
            boolean simple = name.startsWith("weather_icon_") && !miui8 && !yunos;
            switch (packageName) {
                case "miui8":
                    return miui8;
                case "yunos":
                    return yunos;
                case "simple":
                    return simple;
                default:
                    return false;
            }
        } else if (!name.startsWith("notif_temp_")) {
            return false;
        } else {
            switch (packageName) {
                case "default_big":
                    return name.startsWith("notif_temp_big_");
                case "default":
                    return name.startsWith("notif_temp_");
                default:
                    return false;
            }
        }
    }

    public final void updateWallpaper() {
        // Without the permission, the request is made only below API 33. The background then falls
        // back to the theme style's color, if it is non-zero, or else to the bg_sunny drawable.
        if (!DeviceCheck.hasPermission(this)) {
            if (Build.VERSION.SDK_INT < 33) {
                DeviceCheck.requestPermission(this);
            }
            BaseActivity.ThemeStyle themeStyle = getThemeStyle();
            if (themeStyle != null && themeStyle.backgroundColor != 0) {
                if (wallpaperView != null) {
                    wallpaperView.setBackgroundColor(themeStyle.backgroundColor);
                }
            } else if (wallpaperView != null) {
                wallpaperView.setBackground(DrawableUtils.getDrawable(getResources(), R.drawable.bg_sunny, null));
            }
        } else {
            // With the permission, the system's built-in wallpaper drawable is used as the
            // background.
            Drawable wallpaper = WallpaperManager.getInstance(this).getBuiltInDrawable();
            if (wallpaperView != null) {
                wallpaperView.setBackground(wallpaper);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_detail_content);
        setHomeUp(true);

        weatherIcons = getIntent().getBooleanExtra("weather_icons", true);
        theme = LocationHelper.loadThemeInfo(this, getIntent().getStringExtra("theme_packageName"));
        TextView headerTitle = findViewById(R.id.theme_detail_header_title);
        TextView headerSummary = findViewById(R.id.theme_detail_header_summary);
        TextView headerVersion = findViewById(R.id.theme_detail_header_version);
        TextView headerDate = findViewById(R.id.theme_detail_header_date);
        TextView headerAuthor = findViewById(R.id.theme_detail_header_author);
        wallpaperView = findViewById(R.id.wallpaper);

        // Called before the theme null check, so the background is set even when the theme cannot
        // be loaded.
        updateWallpaper();

        if (theme == null) {
            return;
        }

        if (headerTitle != null) {
            headerTitle.setText(theme.title);
        }

        if (headerSummary != null) {
            if (!TextUtils.isEmpty(theme.summary)) {
                headerSummary.setText(theme.summary);
                headerSummary.setVisibility(View.VISIBLE);
            } else {
                headerSummary.setVisibility(View.GONE);
            }
        }

        if (headerVersion != null) {
            headerVersion.setText(theme.version);
        }

        if (headerDate != null) {
            headerDate.setText(theme.date);
        }

        if (headerAuthor != null) {
            headerAuthor.setText(theme.author);
        }

        // The icon list is built synchronously on the UI thread, because it only reflects over
        // R.drawable and looks up identifiers.
        final ThemeIconAdapter adapter = new ThemeIconAdapter(this, loadIcons(theme.packageName));
        GridView grid = findViewById(R.id.coverflow);
        grid.setAdapter(adapter);

        ((ImageView) findViewById(R.id.apply)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The selection is stored for the current mode only, so weather and temperature
                // choices are kept separately.
                if (weatherIcons) {
                    ThemeManager.mode.setWeatherIcons(ActivityWeatherIconsThemeDetails.this, theme.packageName);
                } else {
                    ThemeManager.mode.setTemperatureIcons(ActivityWeatherIconsThemeDetails.this, theme.packageName);
                }

                adapter.notifyDataSetChanged();
                // Widgets are updated, a data refresh is started with a null second argument, and
                // widgets are updated again. finish then returns to the list screen, whose
                // onResume reloads the sets and marks the new choice.
                WidgetUpdater.updateWidgets(ActivityWeatherIconsThemeDetails.this);
                NetworkUtils.refresh(ActivityWeatherIconsThemeDetails.this, null);
                WidgetUpdater.updateWidgets(ActivityWeatherIconsThemeDetails.this);
                finish();
            }
        });

        ImageView delete = findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package: URI names the theme package for the system uninstall screen. finish
                // closes this screen, so the list screen reloads in onResume when the user comes
                // back.
                Uri packageURI = Uri.parse("package:" + theme.packageName);
                Intent uninstalltheme = new Intent("android.intent.action.UNINSTALL_PACKAGE", packageURI);
                startActivity(uninstalltheme);
                finish();
            }
        });

        // Built-in keys are not installed packages, so they get no delete button.
        delete.setVisibility(isBuiltInPackage(theme.packageName) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The background is refreshed only for request code 5 and only when DeviceCheck reports
        // the grant; other results change nothing.
        if (requestCode == 5 && DeviceCheck.isGranted(grantResults)) {
            updateWallpaper();
        }
    }
}
