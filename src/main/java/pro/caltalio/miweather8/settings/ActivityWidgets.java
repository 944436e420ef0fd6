/*
 * Lists this app's placed home-screen widgets and opens each one's configuration screen on tap.
 * init rebuilds the list on every onResume and onNewIntent: it clears the root layout and walks
 * the installed providers that belong to this package. For each widget id whose provider has a
 * configuration activity, it adds one row plus a divider. When no row is added, it shows an
 * empty-state message instead.
 */
package pro.caltalio.miweather8.settings;

import core.BaseActivity;
import core.DisplayUtils;
import core.NetworkUtils;
import core.ThemeManager;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pro.caltalio.miweather8.R;

public class ActivityWidgets
extends BaseActivity
{
    public boolean initialized = false;
    public LayoutInflater inflater;

    public final View createDividerView() {
        return this.inflater.inflate(R.layout.divider_horizontal, null);
    }

    /**
     * -2 and -1 are the LayoutParams values WRAP_CONTENT and MATCH_PARENT, and 17 is
     * Gravity.CENTER. A zero height from DisplayUtils makes the message fill the parent's height,
     * centered.
     */
    public final View createEmptyView() {
        TextView view = new TextView(this);
        int vh = DisplayUtils.getEmptyViewHeight(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, vh==0 ? -1 : vh);
        lp.gravity=17;
        view.setLayoutParams(lp);
        view.setGravity(17);
        view.setText(R.string.settings_widgets_not_found);
        return view;
    }

    public final View createWidgetItemView(String itemName) {
        View view=this.inflater.inflate(R.layout.pref_baseitem_arrow, null);
        ((TextView)view.findViewById(R.id.title)).setText(itemName);
        return view;
    }

    /**
     * Each row's label comes from that widget's own AppWidgetProviderInfo. Rows for providers
     * without a configuration activity are built but never added, so they cannot be tapped.
     */
    public final void addWidgetEntries(ViewGroup parent, AppWidgetManager mAppWidgetManager, AppWidgetProviderInfo appWidgetInfo) {
        for (final int widgetId : mAppWidgetManager.getAppWidgetIds(appWidgetInfo.provider)) {
            final Class<?> configActivity = NetworkUtils.getConfigActivity(appWidgetInfo.provider);

            View widgetEntryView = createWidgetItemView(mAppWidgetManager.getAppWidgetInfo(widgetId)
                    .loadLabel(getPackageManager()));

            widgetEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches the configure action explicitly at configActivity, with the widget
                    // id under appWidgetId, the key AppWidgetManager.EXTRA_APPWIDGET_ID uses.
                    Intent i = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE");
                    if (configActivity != null) {
                        i.setClass(ActivityWidgets.this, configActivity);
                        i.putExtra("appWidgetId", widgetId);
                        startActivity(i);
                    }
                }
            });
            if (configActivity != null) {
                parent.addView(widgetEntryView);
                parent.addView(createDividerView());
            }
        }
    }

    private void prepareLayout() {
    }

    private void init() {
        LinearLayout mLayoutRoot = (LinearLayout) findViewById(R.id.root);
        if (mLayoutRoot != null) {
            // Cleared first because init runs on each resume and new intent; without this, rows
            // would pile up.
            mLayoutRoot.removeAllViews();
        }

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this);
        for (AppWidgetProviderInfo widgetInfo : mAppWidgetManager.getInstalledProviders()) {
            if (widgetInfo.provider.getPackageName().equals(getPackageName())) {
                addWidgetEntries(mLayoutRoot, mAppWidgetManager, widgetInfo);
            }
        }
        // The child count includes dividers, but each row is always added together with one, so
        // zero means no widget row was added.
        if (mLayoutRoot != null && mLayoutRoot.getChildCount() == 0) {
            mLayoutRoot.addView(createEmptyView());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Unless initialized is true, a stored version above 6 is reset to 0 before the usual back
        // handling.
        if (!initialized && ThemeManager.weatherViewPrefs.getVersion(this) > 6) {
            ThemeManager.weatherViewPrefs.setVersion(this, 0);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_widgets);
        setHomeEnabled(true);

        this.inflater = LayoutInflater.from(this);
        prepareLayout();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }
}
