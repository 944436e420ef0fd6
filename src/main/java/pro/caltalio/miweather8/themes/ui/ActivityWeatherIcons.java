/*
 * Shows a grid of selectable icon sets, either weather icons or temperature icons, chosen by the
 * "weather_icons" intent extra, which defaults to true. Every onResume starts a LoadIconsTask. In
 * the background it collects the built-in sets and, in weather mode only, non-built-in sets found
 * in installed packages. On the UI thread it then refills the shared icons list, builds a fresh
 * IconAdapter and reveals the grid, which stays hidden until then. The adapter inflates one view
 * per entry when it is constructed, so it must be created only after icons is filled. Tapping a
 * cell passes that entry's package name to AppUtils.applyIconPackage.
 */
package pro.caltalio.miweather8.themes.ui;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import common.AppUtils;
import common.BaseActivity;
import common.LocationHelper;
import common.LocationInfo;
import common.ThemeManager;

import androidx.appcompat.app.ActionBar;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pro.caltalio.miweather8.R;

public class ActivityWeatherIcons extends BaseActivity {
    public IconAdapter adapter = null;
    public GridView gridView = null;
    /**
     * Holds LocationInfo entries in display order. Grid positions index it directly, from both the
     * adapter and the click listener, and only applyIcons changes it, on the UI thread.
     */
    public final List icons = new ArrayList();
    public boolean weatherIcons = false;

    /**
     * Rebuilds the shared icons list on each run. Loading happens in the background, and the
     * shared list is replaced on the UI thread once loading finishes.
     */
    public class LoadIconsTask extends AsyncTask {
        /**
         * Written on the background thread and read in applyIcons after the task finishes. If it
         * stays null, icons is left empty and the grid shows nothing.
         */
        private List loaded = null;

        /**
         * Built-in sets come first, so they always take the leading positions: 3 in weather mode
         * and 2 in temperature mode. Installed sets follow. The params are not used and the result
         * is always true.
         */
        public Boolean loadIcons(String... params) {
            List builtIn = loadBuiltInIcons();
            builtIn.addAll(loadInstalledIcons());
            loaded = builtIn;
            return true;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object... params) {
            // The cast succeeds because onResume passes a String[] as the whole varargs array.
            return loadIcons((String[]) params);
        }

        public void applyIcons(Boolean result) {
            // Clearing and refilling keeps the same final list object, so the click listener that
            // captured icons still sees the new entries.
            icons.clear();
            if (loaded != null) {
                icons.addAll(loaded);
            }
            // A new adapter is needed on each load because IconAdapter sizes and fills its view
            // array once, from the icon count at construction time.
            adapter = new IconAdapter(ActivityWeatherIcons.this);
            // gridView is null after onDestroy, so a task that finishes late skips touching the
            // grid.
            if (gridView != null) {
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPostExecute(Object result) {
            applyIcons((Boolean) result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_icons);
        setHomeUp(true);

        // A missing extra means weather mode.
        weatherIcons = getIntent().getBooleanExtra("weather_icons", true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(weatherIcons ? R.string.settings_icons_title : R.string.settings_icons_temperature_title);
        }

        gridView = findViewById(R.id.coverflow);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                AppUtils.applyIconPackage(ActivityWeatherIcons.this, ((LocationInfo) icons.get(position)).packageName, weatherIcons);
            }
        });
        // Hidden until the first load finishes and applyIcons makes it visible.
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping these references makes a still-running LoadIconsTask skip the grid in
        // applyIcons.
        adapter = null;
        gridView = null;
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up icon sets applied, installed or removed while another
        // screen was in front, for example after returning from the details screen.
        new LoadIconsTask().execute(new String[0]);
    }

    public class IconAdapter extends BaseAdapter {
        public final Context context;
        public View[] views;
        public final int itemWidth;
        public final int itemHeight;

        public IconAdapter(Context context) {
            this.context = context;
            // Cells are square and one third of the screen width, so a 1080 px wide screen gives
            // 360 × 360 px cells.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            this.itemWidth = screenWidth / 3;
            this.itemHeight = screenWidth / 3;
            bindViews();
        }

        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public Object getItem(int position) {
            if (position > icons.size()) {
                return null;
            }
            return icons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns a view built in bindViews and ignores convertView, so cells are never
            // recycled. The result is null when no array exists or the position is beyond it.
            if (views == null) {
                return null;
            }
            if (position >= views.length) {
                return null;
            }
            return views[position];
        }

        public final void bindViews() {
            // The array length is fixed at construction, so entries added to icons later get no
            // view until a new adapter is built.
            views = new View[icons.size()];
            for (int i = 0; i < views.length; i++) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
                views[i] = inflater.inflate(R.layout.theme_item, null);
                views[i].setId(i);
                RelativeLayout previewLayout = views[i].findViewById(R.id.preview_layout);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
                params.width = this.itemWidth;
                params.height = this.itemHeight;
                previewLayout.setLayoutParams(params);
                ViewHolder holder = new ViewHolder();
                holder.previewImage = views[i].findViewById(R.id.preview_image);
                holder.nameText = views[i].findViewById(R.id.theme_name);
                holder.usingFlag = views[i].findViewById(R.id.flag_using);
                holder.position = i;
                views[i].setTag(holder);
                LocationInfo theme = (LocationInfo) icons.get(i);
                holder.nameText.setText(theme.title);
                // Only the check that matches the current mode can be true; it compares the stored
                // package for that mode with this entry's package name.
                boolean isWeatherIconApplied = weatherIcons && ThemeManager.mode.getWeatherIconsPackage(context).equals(theme.packageName);
                boolean isTemperatureIconApplied = !weatherIcons && ThemeManager.mode.getTemperatureIconsPackage(context).equals(theme.packageName);
                Drawable drawable = theme.icon;
                if (theme.tinted) {
                    // Tinted themes get a multiply color filter on their preview drawable.
                    drawable.setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.MULTIPLY);
                }
                // FIT_CENTER scales the weather preview up or down to fill the cell. CENTER_INSIDE
                // only shrinks the temperature preview, so small images keep their size.
                if (weatherIcons) {
                    holder.previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    holder.previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                // An empty model makes Glide show the preview drawable as placeholder
                RequestOptions options = new RequestOptions()
                        .placeholder(drawable);
                Glide.with(getApplicationContext())
                        .load("")
                        .apply(options)
                        .into(holder.previewImage);

                if (weatherIcons) {
                    // The "in use" flag is visible for the set stored as current for weather
                    // icons.
                    if (isWeatherIconApplied || icons.size() == 1) {
                        holder.usingFlag.setVisibility(View.VISIBLE);
                        if (icons.size() == 1) {
                            ThemeManager.mode.setWeatherIcons(context, theme.packageName);
                        }
                    } else {
                        holder.usingFlag.setVisibility(View.GONE);
                    }
                } else {
                    // Same rule as above, for the stored temperature icon set.
                    if (isTemperatureIconApplied || icons.size() == 1) {
                        holder.usingFlag.setVisibility(View.VISIBLE);
                        if (icons.size() == 1) {
                            ThemeManager.mode.setTemperatureIcons(context, theme.packageName);
                        }
                    } else {
                        holder.usingFlag.setVisibility(View.GONE);
                    }
                }
            }
        }

        public class ViewHolder {
            public int position = 0;
            public ImageView previewImage;
            public TextView nameText;
            public ImageView usingFlag;

            public ViewHolder() {
            }
        }
    }

    /**
     * Built-in sets are loaded by fixed keys rather than package names. Each result is added
     * without a null check, so the list length depends only on the mode.
     */
    public final List loadBuiltInIcons() {
        List temp = new ArrayList();
        if (weatherIcons) {
            LocationInfo internalMIUI8 = LocationHelper.loadThemeInfo(this, "miui8");
            LocationInfo internalYunOS = LocationHelper.loadThemeInfo(this, "yunos");
            LocationInfo internalSimple = LocationHelper.loadThemeInfo(this, "simple");
            temp.add(internalMIUI8);
            temp.add(internalYunOS);
            temp.add(internalSimple);
        } else {
            LocationInfo internalDefault = LocationHelper.loadThemeInfo(this, "default");
            LocationInfo internalDefaultBig = LocationHelper.loadThemeInfo(this, "default_big");
            temp.add(internalDefault);
            temp.add(internalDefaultBig);
        }
        return temp;
    }

    /**
     * Queries every installed package and keeps only those that LocationHelper recognises as
     * non-built-in themes. In temperature mode nothing passes, so only the built-in sets are
     * listed.
     */
    public final List loadInstalledIcons() {
        List temp = new ArrayList();
        for (PackageInfo pak : getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA)) {
            LocationInfo theme = LocationHelper.loadThemeInfo(this, pak.packageName);
            if (theme != null && weatherIcons && !theme.isBuiltIn()) {
                temp.add(theme);
            }
        }
        return temp;
    }
}
