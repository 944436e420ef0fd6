/*
 * Configures one home-screen weather widget instance and previews it live. The widget id comes
 * from the launching intent. Every switch, list, color picker and size control is then bound to a
 * preference whose key usually ends with that id, so each widget keeps its own settings. The
 * activity result starts as RESULT_CANCELED and becomes RESULT_OK only when the confirm button is
 * pressed. Most value changes call requestWidgetUpdate, which asks WidgetUpdateScheduler for an
 * update and rebuilds the hosted preview one second later. The preview relies on the host and
 * views that initPreview assigns, so initPreview must have run before showWidgetPreview is first
 * called.
 */
package app.weather.widget

import android.Manifest
import android.app.WallpaperManager
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat

import bz.zaa.weather.databinding.ActivityConfigureWidgetBinding
import bz.zaa.weather.preference.colorpicker.ColorPickerDialog
import bz.zaa.weather.ui.base.BaseActivity
import app.weather.db.WeatherCache
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.DimenUtils
import bz.zaa.weather.lib.permission.PermissionRequest

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import pro.caltalio.miweather8.R

/**
 * Screen built from the ActivityConfigureWidgetBinding returned by createBinding and reached
 * through mBinding. BaseActivity calls setupViews, setupListeners and initPreview for it.
 */
class AppWidgetConfigActivity : BaseActivity<ActivityConfigureWidgetBinding>() {

    companion object {
        /**
         * Marks "no widget id". It is the fallback when the intent lacks EXTRA_APPWIDGET_ID, and
         * setupViews finishes at once when it sees this value.
         */
        const val DEFAULT_ID: Int = 0
    }

    /**
     * Created in setupViews and holding the widget id. The same instance is returned with
     * RESULT_CANCELED at first and with RESULT_OK on confirm. It is null until setupViews runs.
     */
    var resultIntent: Intent? = null
    /**
     * Id of the widget being configured. It is appended to per-widget preference keys, so for id
     * 42 the clock color is stored under "wp_font_color_clock_42".
     */
    var appWidgetId = DEFAULT_ID

    override fun createBinding(): ActivityConfigureWidgetBinding {
        return ActivityConfigureWidgetBinding.inflate(layoutInflater)
    }

    /**
     * Assigned in initPreview. showWidgetPreview dereferences it with !! to create the hosted
     * view.
     */
    var appWidgetHost: AppWidgetHost? = null
    /**
     * Fixed host id passed to the AppWidgetHost constructor in initPreview.
     */
    val hostId = 1777
    /**
     * Container that receives the hosted widget view. It is assigned in initPreview and emptied on
     * each preview rebuild.
     */
    var previewFrame: FrameLayout? = null
    /**
     * Background image behind the preview. Its height is set to the preview height in
     * showWidgetPreview.
     */
    var wallpaperView: ImageView? = null

    /**
     * Reads the widget id, sets the canceled result, then wires each settings row to its
     * preference. It ends by drawing the first preview.
     */
    override fun setupViews() {

        // getInt returns 0 for a missing key, and the elvis covers a null intent or null extras,
        // so every missing case ends as DEFAULT_ID.
        appWidgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID) ?: DEFAULT_ID

        resultIntent = Intent()
        resultIntent!!.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // Setting the canceled result first means that a back press, or the early finish below,
        // reports the configuration as not done to the widget host.
        setResult(RESULT_CANCELED, resultIntent)

        // Without an id there is nothing to key preferences by, so the activity finishes before
        // touching any view.
        if (appWidgetId == DEFAULT_ID) {
            finish()
            return
        }

        // Setup city name format
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_city_name_title, mBinding.cityName.title)
        // Setup city name display vars
        mBinding.cityName.root.apply {
            // Only the first value of this array is read. It decides the order of the two labels
            // built below.
            val globalCityNameFormat = resources.getTextArray(R.array.widget_cityname_format_values)
            // Looks up the current city in the cache. The result is null when the cache has no
            // entry for that id.
            val cityBean = WeatherCache.getInstance().getCity(AppPrefs.getCurrentCityId())
            // With no city, entries stays empty. The validity loop below then never runs, so only
            // the "gps" check can hide the section.
            entries = if (cityBean == null) {
                mutableListOf<CharSequence>().toTypedArray()
            } else {
                val globalCityName = mutableListOf<CharSequence>()
                // If the first value is "city", the entries are [name, locality]; otherwise they
                // are [locality, name]. Entries pair with entryValues by index, so the first label
                // describes the first value.
                if (globalCityNameFormat[0] == "city") {
                    globalCityName.add(cityBean.name)
                    globalCityName.add(cityBean.locality)
                } else {
                    globalCityName.add(cityBean.locality)
                    globalCityName.add(cityBean.name)
                }
                globalCityName.toTypedArray()
            }
        }
        mBinding.cityName.root.entryValues = resources.getTextArray(R.array.widget_cityname_format_values)
        // Unlike the other lists, this key has no widget id, so one city name format is shared by
        // every widget. The default comes from WidgetPrefs.getStringPref with "city" as its
        // fallback.
        mBinding.cityName.root.bindPreference("appwidgets", "wp_cityname_format", WidgetPrefs.getStringPref("wp_cityname_format", "city"))
        mBinding.cityName.root.setOnValueChangeListener {
            requestWidgetUpdate()
        }
        // Any null or empty label, such as a city whose locality is empty, marks the list as
        // unusable.
        var cityNameEntryValid = true
        for (i in mBinding.cityName.root.entries) {
            if (i == null || i.isEmpty()) {
                cityNameEntryValid = false
                break
            }
        }
        // Both checks only hide the category, and nothing later shows it again. Either condition
        // alone is enough to hide it.
        if (!cityNameEntryValid) {
            mBinding.category0.visibility = View.GONE
        }
        // The city name section is only shown for the GPS location
        if (AppPrefs.getCurrentCityId() != "gps") {
            mBinding.category0.visibility = View.GONE
        }

        // Setup background display
        mBinding.keyDontkillmyapp.setOnClickListener {
            mBinding.switch1.toggle()
        }
        // The saved state is applied before the listener is attached, so loading it does not write
        // the preference back or request an update.
        mBinding.switch1.isChecked = WidgetPrefs.isBackgroundUsed(appWidgetId)
        mBinding.switch1.setOnCheckedChangeListener { _, isChecked ->
            WidgetPrefs.setBackgroundUsed(appWidgetId, isChecked)
            requestWidgetUpdate()
        }
        // A tap on the row is forwarded to the color picker root, so the row and the picker react
        // in the same way.
        mBinding.switchLayout1.setOnClickListener {
            mBinding.colorpicker1.root.performClick()
        }
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_background_color_title, mBinding.colorpicker1.title)
        // The background color is kept per widget through the id in its key. DEFAULT_BACKGROUND is
        // the fallback color.
        mBinding.colorpicker1.root.defaultColor = WidgetPrefs.DEFAULT_BACKGROUND
        mBinding.colorpicker1.root.setKey("wp_background_" + appWidgetId)
        mBinding.colorpicker1.root.setColorPickerListener(BackgroundColorPickListener(this))
        // The summary shows the color that is current at setup, as hex text.
        mBinding.colorpicker1.summary.text = ColorPickerDialog.colorToHex(mBinding.colorpicker1.root.getColorValue())
        // The font list saves the choice under WidgetPrefs.keyByFontFamily("clock", appWidgetId).
        mBinding.font1.setOnClickListener(DialogOpenClickListener(this, 2))
        // The subtitle shows the family saved for the "clock" slot. Slot names must match the ones
        // the font list saves under, or the subtitle reads a different key.
        mBinding.font1Subtitle.text = WidgetPrefs.getFontFamily("clock", appWidgetId)
        // The font list saves the choice under WidgetPrefs.keyByFontFamily("date", appWidgetId).
        mBinding.font2.setOnClickListener(ConfigClickListener(this, 3))
        mBinding.font2Subtitle.text = WidgetPrefs.getFontFamily("date", appWidgetId)
        // When WidgetPrefs.isUpdateServiceEnabled is false, the clock and date font rows are
        // hidden. The other six font rows are not affected by this flag.
        if (WidgetPrefs.isUpdateServiceEnabled) {
            mBinding.font1.visibility = View.VISIBLE
            mBinding.font1.visibility = View.VISIBLE
        } else {
            mBinding.font1.visibility = View.GONE
            mBinding.font2.visibility = View.GONE
        }
        // The font list saves the choice under WidgetPrefs.keyByFontFamily("city_name", appWidgetId).
        mBinding.font3.setOnClickListener(ToggleAndDialogClickListener(this, 5))
        // The font slots are clock, date, city_name, temp, weather_description, forecast_temp,
        // forecast_time and other_data. Each row's subtitle reads the saved family for its own
        // slot.
        mBinding.font3Subtitle.text = WidgetPrefs.getFontFamily("city_name", appWidgetId)
        // The font list saves the choice under WidgetPrefs.keyByFontFamily("temp", appWidgetId).
        mBinding.font4.setOnClickListener(DialogOpenClickListener(this, 3))
        mBinding.font4Subtitle.text = WidgetPrefs.getFontFamily("temp", appWidgetId)
        // The font list saves the choice under WidgetPrefs.keyByFontFamily("weather_description", appWidgetId).
        mBinding.font5.setOnClickListener(ConfigClickListener(this, 4))
        mBinding.font5Subtitle.text = WidgetPrefs.getFontFamily("weather_description", appWidgetId)
        // The font list saves the choice under WidgetPrefs.keyByFontFamily("forecast_temp", appWidgetId).
        mBinding.font6.setOnClickListener(ToggleAndDialogClickListener(this, 6))
        mBinding.font6Subtitle.text = WidgetPrefs.getFontFamily("forecast_temp", appWidgetId)
        // The font list saves the choice under WidgetPrefs.keyByFontFamily("forecast_time", appWidgetId).
        mBinding.font7.setOnClickListener(DialogOpenClickListener(this, 4))
        mBinding.font7Subtitle.text = WidgetPrefs.getFontFamily("forecast_time", appWidgetId)
        // The font list saves the choice under WidgetPrefs.keyByFontFamily("other_data", appWidgetId).
        mBinding.font8.setOnClickListener(ConfigClickListener(this, 5))
        mBinding.font8Subtitle.text = WidgetPrefs.getFontFamily("other_data", appWidgetId)
        // colors
        mBinding.colorpickerClock.root.setKey("wp_font_color_clock_" + appWidgetId)
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_clock_title, mBinding.colorpickerClock.title)
        mBinding.colorpickerClock.root.setColorPickerListener(ClockColorPickListener(this))
        // Shows the stored or default clock color as hex, read once here.
        mBinding.colorpickerClock.summary.text = ColorPickerDialog.colorToHex(mBinding.colorpickerClock.root.getColorValue())

        mBinding.colorpickerDate.root.setKey("wp_font_color_date_" + appWidgetId)
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_date_title, mBinding.colorpickerDate.title)
        mBinding.colorpickerDate.root.setColorPickerListener(DateColorPickListener(this))
        mBinding.colorpickerDate.summary.text = ColorPickerDialog.colorToHex(mBinding.colorpickerDate.root.getColorValue())

        mBinding.colorpickerCityName.root.setKey("wp_font_color_city_name_" + appWidgetId)
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_city_name_title, mBinding.colorpickerCityName.title)
        mBinding.colorpickerCityName.root.setColorPickerListener(CityNameColorPickListener(this))
        mBinding.colorpickerCityName.summary.text = ColorPickerDialog.colorToHex(mBinding.colorpickerCityName.root.getColorValue())

        mBinding.colorpickerTempCurrent.root.setKey("wp_font_color_temp_" + appWidgetId)
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_current_temp_title, mBinding.colorpickerTempCurrent.title)
        mBinding.colorpickerTempCurrent.root.setColorPickerListener(TempColorPickListener(this))
        mBinding.colorpickerTempCurrent.summary.text = ColorPickerDialog.colorToHex(mBinding.colorpickerTempCurrent.root.getColorValue())

        mBinding.colorpickerCurrentCond.root.setKey("wp_font_color_weather_description_" + appWidgetId)
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_current_condition_title, mBinding.colorpickerCurrentCond.title)
        mBinding.colorpickerCurrentCond.root.setColorPickerListener(WeatherDescriptionColorPickListener(this))
        mBinding.colorpickerCurrentCond.summary.text = ColorPickerDialog.colorToHex(mBinding.colorpickerCurrentCond.root.getColorValue())

        mBinding.colorpickerTempForecast.root.setKey("wp_font_color_forecast_temp_" + appWidgetId)
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_forecast_temp_title, mBinding.colorpickerTempForecast.title)
        mBinding.colorpickerTempForecast.root.setColorPickerListener(ForecastTempColorPickListener(this))
        mBinding.colorpickerTempForecast.summary.text = ColorPickerDialog.colorToHex(mBinding.colorpickerTempForecast.root.getColorValue())

        mBinding.colorpickerForecastTime.root.setKey("wp_font_color_forecast_time_" + appWidgetId)
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_forecast_time_title, mBinding.colorpickerForecastTime.title)
        mBinding.colorpickerForecastTime.root.setColorPickerListener(ForecastTimeColorPickListener(this))
        mBinding.colorpickerForecastTime.summary.text = ColorPickerDialog.colorToHex(mBinding.colorpickerForecastTime.root.getColorValue())

        mBinding.colorpickerOtherData.root.setKey("wp_font_color_other_data_" + appWidgetId)
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_other_title, mBinding.colorpickerOtherData.title)
        mBinding.colorpickerOtherData.root.setColorPickerListener(OtherDataColorPickListener(this))
        mBinding.colorpickerOtherData.summary.text = ColorPickerDialog.colorToHex(mBinding.colorpickerOtherData.root.getColorValue())

        // The size rows hide their summary and store under "wp_size_<name>_font_<id>". These names
        // differ from the font slots; for example, id 7 gives "wp_size_now_temp_font_7" for the
        // current temperature.
        mBinding.textsize1.summary.visibility = View.GONE
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_clock_title, mBinding.textsize1.title)
        mBinding.textsize1.root.setKey("wp_size_clock_font_" + appWidgetId)
        // Every size change requests a widget update, which also rebuilds the preview after a
        // delay.
        mBinding.textsize1.root.setOnValueChangeListener {
            requestWidgetUpdate()
        }
        mBinding.textsize2.summary.visibility = View.GONE
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_date_title, mBinding.textsize2.title)
        mBinding.textsize2.root.setKey("wp_size_date_font_" + appWidgetId)
        mBinding.textsize2.root.setOnValueChangeListener {
            requestWidgetUpdate()
        }
        mBinding.textsize3.summary.visibility = View.GONE
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_city_name_title, mBinding.textsize3.title)
        mBinding.textsize3.root.setKey("wp_size_city_name_font_" + appWidgetId)
        mBinding.textsize3.root.setOnValueChangeListener {
            requestWidgetUpdate()
        }
        mBinding.textsize4.summary.visibility = View.GONE
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_current_temp_title, mBinding.textsize4.title)
        mBinding.textsize4.root.setKey("wp_size_now_temp_font_" + appWidgetId)
        mBinding.textsize4.root.setOnValueChangeListener {
            requestWidgetUpdate()
        }
        mBinding.textsize5.summary.visibility = View.GONE
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_current_condition_title, mBinding.textsize5.title)
        mBinding.textsize5.root.setKey("wp_size_now_cond_font_" + appWidgetId)
        mBinding.textsize5.root.setOnValueChangeListener {
            requestWidgetUpdate()
        }
        mBinding.textsize6.summary.visibility = View.GONE
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_forecast_temp_title, mBinding.textsize6.title)
        mBinding.textsize6.root.setKey("wp_size_forecast_temp_font_" + appWidgetId)
        mBinding.textsize6.root.setOnValueChangeListener {
            requestWidgetUpdate()
        }
        mBinding.textsize7.summary.visibility = View.GONE
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_forecast_time_title, mBinding.textsize7.title)
        mBinding.textsize7.root.setKey("wp_size_forecast_time_font_" + appWidgetId)
        mBinding.textsize7.root.setOnValueChangeListener {
            requestWidgetUpdate()
        }
        mBinding.textsize8.summary.visibility = View.GONE
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_other_title, mBinding.textsize8.title)
        mBinding.textsize8.root.setKey("wp_size_other_font_" + appWidgetId)
        mBinding.textsize8.root.setOnValueChangeListener {
            requestWidgetUpdate()
        }
        // The icon sizes use the "_img_" key form, one for the current condition icon and one for
        // the forecast icons.
        mBinding.iconsize1.summary.visibility = View.GONE
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_realtime_icon_size_title, mBinding.iconsize1.title)
        mBinding.iconsize1.root.apply {
            setKey("wp_size_now_cond_img_" + appWidgetId)
            setOnValueChangeListener {
                requestWidgetUpdate()
            }
        }
        mBinding.iconsize2.summary.visibility = View.GONE
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_forecast_icon_size_title, mBinding.iconsize2.title)
        mBinding.iconsize2.root.apply {
            setKey("wp_size_forecast_img_" + appWidgetId)
            setOnValueChangeListener {
                requestWidgetUpdate()
            }
        }

        // Setup other options
        mBinding.switch2.isChecked = WidgetPrefs.isDateShown(appWidgetId)
        // As with switch1, the saved value is set before the listener, so restoring it causes no
        // write and no update.
        mBinding.switch2.setOnCheckedChangeListener { _, isChecked ->
            WidgetPrefs.setDateShown(appWidgetId, isChecked)
            requestWidgetUpdate()
        }
        // The whole row toggles switch2, which then saves the value and requests the update
        // through the listener above.
        mBinding.switchLayout2.setOnClickListener {
            mBinding.switch2.toggle()
        }
        // The alarm switch follows the same pattern: restore first, then save and update on every
        // change.
        mBinding.switch3.isChecked = WidgetPrefs.isAlarmShown(appWidgetId)
        mBinding.switch3.setOnCheckedChangeListener { _, isChecked ->
            WidgetPrefs.setAlarmShown(appWidgetId, isChecked)
            requestWidgetUpdate()
        }
        mBinding.switchLayout3.setOnClickListener {
            mBinding.switch3.toggle()
        }
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_dateformat_title, mBinding.dateFormat.title)
        mBinding.dateFormat.root.apply {
            // Show each format applied to the current date
            val globalDateFormat = resources.getTextArray(R.array.widget_dateformat_values)
            val sampleDate = Date()
            entries = globalDateFormat.map {
                SimpleDateFormat(it.toString(), Locale.getDefault()).format(sampleDate)
            }.toTypedArray<CharSequence>()
        }
        // The raw patterns are the stored values. They match the sample labels above by index.
        mBinding.dateFormat.root.entryValues = resources.getTextArray(R.array.widget_dateformat_values)
        // The date format is stored per widget. When nothing is saved, the default is
        // WidgetPrefs.getDateFormat for this id.
        mBinding.dateFormat.root.bindPreference("appwidgets", "wp_date_format_" + appWidgetId, WidgetPrefs.getDateFormat(appWidgetId))
        mBinding.dateFormat.root.setOnValueChangeListener {
            requestWidgetUpdate()
        }
        android.support.v4.media.AppHelpers.setTextFromResource(this, R.string.widget_config_forecast_type_title, mBinding.forecastDataType.title)
        mBinding.forecastDataType.root.apply {
            entries = resources.getTextArray(R.array.widget_forecast_type_entries)
            entryValues = resources.getTextArray(R.array.widget_forecast_type_values)
            // A widget with no saved forecast type uses "hourly".
            bindPreference("appwidgets", "wp_forecast_type_" + appWidgetId, "hourly")
            setOnValueChangeListener {
                requestWidgetUpdate()
            }
        }

        // Setup click actions
        mBinding.click1Subtitle.text = (WidgetPrefs.getWidgetClickIntent("clock", appWidgetId)?.component?.packageName)
                ?: "--"
        mBinding.click2Subtitle.text = (WidgetPrefs.getWidgetClickIntent("date", appWidgetId)?.component?.packageName)
                ?: "--"
        mBinding.click3Subtitle.text = (WidgetPrefs.getWidgetClickIntent("wicon", appWidgetId)?.component?.packageName)
                ?: "--"
        mBinding.click4Subtitle.text = (WidgetPrefs.getWidgetClickIntent("temp", appWidgetId)?.component?.packageName)
                ?: "--"
        // The app list saves the picked app under WidgetPrefs.keyByClickIntent(region, appWidgetId)
        // in the "appwidgets" preferences.
        mBinding.click1.setOnClickListener(ToggleAndDialogClickListener(this, 3))
        mBinding.click2.setOnClickListener(DialogOpenClickListener(this, 1))
        mBinding.click3.setOnClickListener(ConfigClickListener(this, 2))
        mBinding.click4.setOnClickListener(ToggleAndDialogClickListener(this, 4))
        // The preview is drawn last, after every key is bound. It needs appWidgetHost and the
        // preview views from initPreview.
        showWidgetPreview(appWidgetId)
    }

    /**
     * Cancel finishes with the RESULT_CANCELED already set in setupViews. Confirm replaces it with
     * RESULT_OK on the same id-carrying intent.
     */
    override fun setupListeners() {
        mBinding.btnCancel.setOnClickListener {
            finish()
        }
        mBinding.btnConfirm.setOnClickListener {
            // The result must be set before finish so the host receives RESULT_OK. The update
            // request then pushes the saved options to the widget.
            setResult(RESULT_OK, resultIntent)
            WidgetUpdateScheduler.requestUpdate(context)
            finish()
        }
    }

    /**
     * Creates the widget host, keeps the preview views and shows a tinted fallback background. It
     * then asks for storage permission so the real wallpaper can be shown.
     */
    override fun initPreview() {
        setTitle(R.string.widget_config_title)
        appWidgetHost = AppWidgetHost(applicationContext, hostId)
        previewFrame = mBinding.appwidgetHostview
        wallpaperView = mBinding.appwidgetWallpaper
        // getDrawable may return null. The ?.apply tints only a drawable that was found, and the
        // image view then shows it or nothing.
        val wallDrawable: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.background, null)?.apply {
            setTint(Color.parseColor("#37474f"))
        }
        mBinding.appwidgetWallpaper.setImageDrawable(wallDrawable)
        // Taken when the wallpaper is shown (Robolectric's wallpaper service fails to load on SDK 35).
        val wallpaperManager by lazy { WallpaperManager.getInstance(this) }

        // When permission is granted, the system wallpaper replaces the fallback. When it is
        // denied, the tinted drawable is set again.
        val storagePermission = PermissionRequest(this).apply {
            permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            onGranted = {
                wallpaperView?.setImageDrawable(wallpaperManager.drawable)
            }
            onDenied = {
                wallpaperView?.setImageDrawable(wallDrawable)
            }
        }
        // The tinted image stays until one of the two callbacks runs.
        storagePermission.request()
    }

    /**
     * Left empty because setupViews reads the launching intent directly.
     */
    override fun handleIntent(intent: Intent?) {
    }

    /**
     * Only delegates to BaseActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // Hosts the widget and sizes the preview to the launcher grid
    fun showWidgetPreview(appWidgetId: Int) {
        // Builds a fresh hosted view of the widget and sizes it from its provider's minimum size,
        // mapped onto the preview's cell grid.
        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
        // getAppWidgetInfo is null for an unknown id. In that case the whole block is skipped and
        // the frame keeps whatever it showed before.
        val appWidgetInfo: AppWidgetProviderInfo? = appWidgetManager.getAppWidgetInfo(appWidgetId)
        appWidgetInfo?.let {
            // The !! requires initPreview to have assigned the host.
            val host = appWidgetHost!!
            val hostView = host.createView(applicationContext, appWidgetId, appWidgetInfo)
            // Dividing the provider's pixel minWidth by system density gives dp. For example, 750
            // px at density 3.0 is 250 dp, which falls in 245..255, so the width becomes
            // dpToPx(300). Otherwise the original pixel width is kept.
            val density = Resources.getSystem().displayMetrics.density
            val minWidth = (it.minWidth / density).toInt()
            // Widgets of about 250dp width are previewed 300dp wide
            val minWidth2 = if (minWidth in 245..255) {
                DimenUtils.dpToPx(300f)
            } else {
                it.minWidth
            }
            val dimensions = intArrayOf(minWidth2, it.minHeight)
            val cellSize = resources.getDimensionPixelSize(R.dimen.workspace_cell_width)
            val cellSizeReal = resources.getDimensionPixelSize(R.dimen.workspace_cell_height)
            val xgap = resources.getDimensionPixelSize(R.dimen.workspace_width_gap)
            val ygap = resources.getDimensionPixelSize(R.dimen.workspace_height_gap)
            val cellSizePreview = resources.getDimensionPixelSize(R.dimen.preview_cell_size)
            // The smaller of the workspace cell width and height is used as the cell size for both
            // axes.
            val minCellSize = if (cellSize > cellSizeReal) cellSizeReal else cellSize
            // (size + cell) / cell is the number of whole cells plus one. With a 80 px cell, a
            // width of 900 gives 980 / 80 = 12 and a height of 200 gives 280 / 80 = 3.
            val xCellCount = (dimensions[0] + minCellSize) / minCellSize
            val yCellCount = (dimensions[1] + minCellSize) / minCellSize
            // Preview size is the cell count times the preview cell size, plus a gap between
            // neighbouring cells. With 3 cells of 50 and a 10 gap, that is 150 + 20 = 170.
            val widgetSize = intArrayOf(
                    xCellCount * cellSizePreview + (xCellCount - 1) * xgap,
                    yCellCount * cellSizePreview + (yCellCount - 1) * ygap)
            // Width subtracts half the horizontal padding while height adds the full vertical
            // padding. With a padding of 16, a width of 170 becomes 162.
            val width = widgetSize[0] - resources.getDimensionPixelSize(R.dimen.widget_horizontal_padding) / 2
            val height = widgetSize[1] + resources.getDimensionPixelSize(R.dimen.widget_vertical_padding)
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.gravity = 1 or 16
            hostView.layoutParams = lp
            // Rebuilds come from each requestWidgetUpdate, so old host views are removed to keep
            // one preview in the frame.
            previewFrame!!.removeAllViews()
            // The host view is added with the computed width and height.
            previewFrame!!.addView(hostView, width, height)
            // The wallpaper is given the preview's height so the background spans it, and
            // requestLayout applies the changed height.
            wallpaperView!!.layoutParams.height = height
            wallpaperView!!.requestLayout()
        }
    }

    /** Redraws the preview with the saved options (after the widget is updated with them). */
    fun refreshPreview() = requestWidgetUpdate()

    /**
     * Asks the scheduler to update the widget, then rebuilds the preview after 1000 ms. The delay
     * is fixed and not tied to when the update finishes. Each call posts its own rebuild, so quick
     * successive changes queue several rebuilds.
     */
    fun requestWidgetUpdate() {
        WidgetUpdateScheduler.requestUpdate(context)
        // Handler() uses the calling thread's looper. The callers here are view listeners, so the
        // rebuild runs on the UI thread.
        Handler().postDelayed({
            showWidgetPreview(appWidgetId)
        }, 1000L)
    }

}
