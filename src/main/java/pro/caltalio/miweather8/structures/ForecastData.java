/*
 * Holds a multi-day forecast as parallel string lists with one entry per day, plus the time zone
 * used to label the days. The add methods fill the lists, and then updateDayCount sets dayCount to
 * the shorter of the day-icon and high-temperature lists; isEmpty applies the same rule without
 * touching dayCount. Readers look up a day by index, and every indexed getter checks bounds and
 * returns a fallback instead of throwing: an empty string, "0", Integer.MIN_VALUE or the unknown
 * icon type. Dates are computed from the current clock plus whole days in the city's zone.
 */
package pro.caltalio.miweather8.structures;

import util.AppUtils;
import util.StringUtils;
import util.ThemeManager;
import util.WeatherIcons;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import pro.caltalio.miweather8.R;

/**
 * The suppression covers the untyped readArrayList calls in the Parcel constructor, whose results
 * are assigned to ArrayList<String> fields.
 */
@SuppressWarnings("unchecked")
public class ForecastData implements Parcelable {

    public static final Creator<ForecastData> CREATOR = new Creator<ForecastData>() {
        public ForecastData createFromParcel(Parcel paramAnonymousParcel) {
            return new ForecastData(paramAnonymousParcel);
        }

        public ForecastData[] newArray(int paramAnonymousInt) {
            return new ForecastData[paramAnonymousInt];
        }
    };
    /**
     * Only updateDayCount and the parcel set this. The add methods leave it unchanged, so it stays
     * stale until updateDayCount runs.
     */
    public int dayCount;
    /**
     * Each list is indexed by day. Some add methods drop empty strings, so a list's positions
     * count only the values actually kept, and the lists can differ in length.
     */
    public ArrayList<String> highTemps;
    public ArrayList<String> lowTemps;
    public ArrayList<String> dayIcons;
    public ArrayList<String> nightIcons;
    public ArrayList<String> windDirections;
    public ArrayList<String> windSpeeds;
    public ArrayList<String> titles;
    public ArrayList<String> humidities;
    public ArrayList<String> pressures;
    public ArrayList<String> uvIndices;
    public ArrayList<String> precipitations;
    /**
     * setTimezoneId fills this from AppUtils.getStringByKey, using the zone id as the key.
     */
    public String timeMillis;
    public String timezoneId;

    public ForecastData() {
        this.dayCount = 0;
        this.highTemps = new ArrayList<>();
        this.lowTemps = new ArrayList<>();
        this.dayIcons = new ArrayList<>();
        this.nightIcons = new ArrayList<>();
        this.windDirections = new ArrayList<>();
        this.windSpeeds = new ArrayList<>();
        this.titles = new ArrayList<>();
        this.humidities = new ArrayList<>();
        this.pressures = new ArrayList<>();
        this.uvIndices = new ArrayList<>();
        this.precipitations = new ArrayList<>();
    }

    /**
     * The lists created first are replaced by the parcel reads. Read order must match
     * writeToParcel, with dayCount and the precipitation list last.
     */
    public ForecastData(Parcel parcel) {
        this.dayCount = 0;
        this.highTemps = new ArrayList<>();
        this.lowTemps = new ArrayList<>();
        this.dayIcons = new ArrayList<>();
        this.nightIcons = new ArrayList<>();
        this.windDirections = new ArrayList<>();
        this.windSpeeds = new ArrayList<>();
        this.titles = new ArrayList<>();
        this.humidities = new ArrayList<>();
        this.pressures = new ArrayList<>();
        this.uvIndices = new ArrayList<>();
        this.precipitations = new ArrayList<>();

        this.highTemps = parcel.readArrayList(String.class.getClassLoader());
        this.lowTemps = parcel.readArrayList(String.class.getClassLoader());
        this.dayIcons = parcel.readArrayList(String.class.getClassLoader());
        this.nightIcons = parcel.readArrayList(String.class.getClassLoader());
        this.windDirections = parcel.readArrayList(String.class.getClassLoader());
        this.windSpeeds = parcel.readArrayList(String.class.getClassLoader());
        this.titles = parcel.readArrayList(String.class.getClassLoader());
        this.humidities = parcel.readArrayList(String.class.getClassLoader());
        this.pressures = parcel.readArrayList(String.class.getClassLoader());
        this.uvIndices = parcel.readArrayList(String.class.getClassLoader());
        this.timeMillis = parcel.readString();
        this.timezoneId = parcel.readString();
        this.dayCount = parcel.readInt();
        this.precipitations = parcel.readArrayList(String.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public int getDayCount() {
        return this.dayCount;
    }

    /**
     * For example, 7 day icons and 5 high temperatures give 5.
     */
    public void updateDayCount() {
        this.dayCount = Math.min(this.dayIcons.size(), this.highTemps.size());
    }

    public final String getWindDirection(int index) {
        if ((index < 0) || (index >= this.windDirections.size())) return "";

        return this.windDirections.get(index);
    }

    public String getWindDirectionText(int index, Context context) {
        return WeatherData.getWindDirectionOrWhirl(getWindDirection(index), context);
    }

    /**
     * An out-of-range index and unparsable text both end as WeatherIcons.TYPE_UNKNOWN; parsed
     * codes are passed through toIconType.
     */
    public int getDayIcon(int index) {
        if ((index < 0) || (index >= this.dayIcons.size()))
            return WeatherIcons.TYPE_UNKNOWN;

        return WeatherIcons.toIconType(AppUtils.parseIntOrDefault(this.dayIcons.get(index), WeatherIcons.TYPE_UNKNOWN));
    }

    public int getIconCode(int index) {
        return getDayIcon(index);
    }

    /**
     * Integer.MIN_VALUE stands for both a missing day and unparsable text, so the result alone
     * does not tell the two apart.
     */
    public int getHighTempValue(int index) {
        if ((index < 0) || (index >= this.highTemps.size())) return Integer.MIN_VALUE;

        String str = this.highTemps.get(index);
        return AppUtils.parseIntOrDefault(str, Integer.MIN_VALUE);
    }

    public String getFullWeekday(int index, Context context) {
        return formatDate(index, context, R.string.widget_days_dow_full_format);
    }

    public String getShortWeekday(int index, Context context) {
        return formatDate(index, context, R.string.widget_days_dow_short_format);
    }

    public String getHighTempString(int index) {
        if ((index < 0) || (index >= this.highTemps.size())) return "";

        return this.highTemps.get(index);
    }

    /**
     * Returns an empty string when the day is missing or blank; otherwise it returns the formatted
     * temperature inserted into the temperature_unit resource.
     */
    public String getHighTempText(int index, Context context) {
        if (TextUtils.isEmpty(getHighTempString(index))) {
            return "";
        }
        return context.getString(R.string.temperature_unit, WeatherData.formatTemperature(getHighTempString(index), context));
    }

    public int getHumidity(int index) {
        if ((index < 0) || (index >= this.humidities.size()))
            return Integer.MIN_VALUE;

        String str = this.humidities.get(index);
        return AppUtils.parseIntOrDefault(str, Integer.MIN_VALUE);
    }

    public int getLowTempValue(int index) {
        if ((index < 0) || (index >= this.lowTemps.size()))
            return Integer.MIN_VALUE;

        String str = this.lowTemps.get(index);
        return AppUtils.parseIntOrDefault(str, Integer.MIN_VALUE);
    }

    public String getLowTemp(int index) {
        if ((index < 0) || (index >= this.lowTemps.size()))
            return "";

        return this.lowTemps.get(index);
    }

    public String getLowTempText(int index, Context context) {
        if (TextUtils.isEmpty(getLowTemp(index))) {
            return "";
        }
        return context.getString(R.string.temperature_unit, WeatherData.formatTemperature(getLowTemp(index), context));
    }

    public int getNightIcon(int index) {
        if ((index < 0) || (index >= this.nightIcons.size()))
            return WeatherIcons.TYPE_UNKNOWN;

        return WeatherIcons.toIconType(AppUtils.parseIntOrDefault(this.nightIcons.get(index), WeatherIcons.TYPE_UNKNOWN));
    }

    public final String getWindSpeed(int index) {
        if ((index < 0) || (index >= this.windSpeeds.size())) return "";

        return this.windSpeeds.get(index);
    }

    /**
     * The speed is passed through formatWindSpeed, whereas the direction goes through
     * getWindDirectionOrWhirl.
     */
    public String getWindSpeedText(int index, Context context) {
        return WeatherData.formatWindSpeed(getWindSpeed(index), context);
    }

    /**
     * A missing day reads as "0" rather than an empty string, as getUvIndex also does.
     */
    public String getPressure(int index) {
        if ((index < 0) || (index >= this.pressures.size())) return "0";

        return this.pressures.get(index);
    }

    /**
     * A null or non-numeric timeMillis gives 0.
     */
    public long getTimeMillis() {
        long millis;
        try {
            millis = Long.valueOf(this.timeMillis);
        } catch (NumberFormatException e) {
            millis = 0L;
        }
        return millis;
    }

    /**
     * Counts from the current instant, not from timeMillis. For example, index 2 is now plus 2 ×
     * 86,400,000 ms, shown in the city zone, or in the device zone when AppUtils returns no zone.
     */
    public String getDetailDate(int index, Context context) {
        TimeZone cityZone = AppUtils.getTimeZone(context, getTimezoneId());
        if (cityZone == null)
            cityZone = TimeZone.getDefault();
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.daily_forecast_detail_date));
        dateFormat.setTimeZone(cityZone);
        date.setTime(System.currentTimeMillis() + index * 86400000L);
        return dateFormat.format(date);
    }

    // "Today"/"tomorrow" labels are only used when the city shares the device's raw offset.
    public final String formatDate(int index, Context context, int format) {
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone cityZone = AppUtils.getTimeZone(context, getTimezoneId());
        if (cityZone == null)
            cityZone = TimeZone.getDefault();
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(format));
        dateFormat.setTimeZone(cityZone);
        // getRawOffset leaves out daylight saving, so two zones with the same standard offset
        // count as matching even when their clocks differ by an hour.
        if (deviceZone.getRawOffset() == cityZone.getRawOffset())
            if (index == 0) return context.getString(R.string.view_indexes_item_today);
            else if (index == 1)
                return context.getString(R.string.view_indexes_item_tommorrow);
        // For example, index 3 formats the moment 3 days from now in the city zone, and then
        // StringUtils.capitalize is applied to the text.
        date.setTime(System.currentTimeMillis() + index * 86400000L);
        return StringUtils.capitalize(dateFormat.format(date));
    }

    public final String getTimezoneId() {
        return this.timezoneId;
    }

    public String getUvIndex(int index) {
        String str = "0";
        if ((index >= 0) && (index < this.uvIndices.size()))
            str = this.uvIndices.get(index);
        return str;
    }

    public boolean hasTitles() {
        return this.titles.size() > 0;
    }

    /**
     * Stores the id and looks up timeMillis under that same id, so both fields change together in
     * one call.
     */
    public void setTimezoneId(String timezoneId, Context context) {
        this.timezoneId = timezoneId;
        this.timeMillis = AppUtils.getStringByKey(context, timezoneId);
    }

    public String getTitle(int index) {
        if ((index < 0) || (index >= this.titles.size())) return "";

        return this.titles.get(index);
    }

    /**
     * Parses the same entry getTitle returns, giving Integer.MIN_VALUE when it is out of range or
     * not a number.
     */
    public int getTitleValue(int index) {
        if ((index < 0) || (index >= this.titles.size()))
            return Integer.MIN_VALUE;

        String str = this.titles.get(index);
        return AppUtils.parseIntOrDefault(str, Integer.MIN_VALUE);
    }

    /**
     * Checks bounds against the shorter of the two lists, so a day with a high but no low returns
     * empty even when isHigh is true.
     */
    public String getTemperatureString(int index, boolean isHigh) {
        if ((index < 0) || (index >= Math.min(this.highTemps.size(), this.lowTemps.size()))) return "";

        return isHigh ? this.highTemps.get(index) : this.lowTemps.get(index);
    }

    /**
     * Each side is converted by WeatherData.getTemperatureValue and shown as ? when the result
     * equals Integer.MIN_VALUE. With signed temperatures on, only positive values get a plus: a
     * high of 5 and a low of -2 give "+5" and "-2", and zero stays "0".
     */
    public String getTemperatureRange(int index, Context context) {

        int high = WeatherData.getTemperatureValue(getHighTempValue(index), context);
        int low = WeatherData.getTemperatureValue(getLowTempValue(index), context);

        boolean isUseSign = ThemeManager.settings.isSignedTemperature(context);

        if (high == Integer.MIN_VALUE && low == Integer.MIN_VALUE) {
            return context.getString(R.string.daily_forcast_temperature_transfer, "?", "?");
        } else if (high == Integer.MIN_VALUE) {
            return context.getString(R.string.daily_forcast_temperature_transfer, "?", isUseSign && low > 0 ? "+" + String.valueOf(low) : String.valueOf(low));
        } else if (low == Integer.MIN_VALUE) {
            return context.getString(R.string.daily_forcast_temperature_transfer, isUseSign && high > 0 ? "+" + String.valueOf(high) : String.valueOf(high), "?");
        }

        return context.getString(R.string.daily_forcast_temperature_transfer, isUseSign && high > 0 ? "+" + String.valueOf(high) : String.valueOf(high), isUseSign && low > 0 ? "+" + String.valueOf(low) : String.valueOf(low));
    }

    /**
     * Ten lists are written, then timeMillis, timezoneId, dayCount and the precipitation list, in
     * the order the Parcel constructor reads them.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(this.highTemps);
        out.writeList(this.lowTemps);
        out.writeList(this.dayIcons);
        out.writeList(this.nightIcons);
        out.writeList(this.windDirections);
        out.writeList(this.windSpeeds);
        out.writeList(this.titles);
        out.writeList(this.humidities);
        out.writeList(this.pressures);
        out.writeList(this.uvIndices);
        out.writeString(this.timeMillis);
        out.writeString(this.timezoneId);
        out.writeInt(this.dayCount);
        out.writeList(this.precipitations);
    }

    /**
     * Blank values are skipped here and in the other add methods up to addNightIcon. addPressure,
     * addTitle, addUvIndex and addPrecipitation keep every value, null included.
     */
    public void addWindDirection(String windDirection) {
        if (TextUtils.isEmpty(windDirection)) return;

        this.windDirections.add(windDirection);
    }

    public void addDayIcon(String str) {
        if (TextUtils.isEmpty(str)) return;

        this.dayIcons.add(str);
    }

    public void addHumidity(String str) {
        if (TextUtils.isEmpty(str)) return;

        this.humidities.add(str);
    }

    public void addHighTemp(String str) {
        if (TextUtils.isEmpty(str)) return;

        this.highTemps.add(str);
    }

    public void addLowTemp(String str) {
        if (TextUtils.isEmpty(str)) return;

        this.lowTemps.add(str);
    }

    public void addWindSpeed(String windSpeed) {
        if (TextUtils.isEmpty(windSpeed)) return;

        this.windSpeeds.add(windSpeed);
    }

    public void addNightIcon(String str) {
        if (TextUtils.isEmpty(str)) return;

        this.nightIcons.add(str);
    }

    public void addPressure(String str) {
        this.pressures.add(str);
    }

    public void addTitle(String description) {
        this.titles.add(description);
    }

    public void addUvIndex(String str) {
        this.uvIndices.add(str);
    }

    /**
     * The methods from here through getPublishTime are alternate names that forward to a core
     * getter and return its result unchanged.
     */
    public String getDayName(int index, Context context) {
        return getShortWeekday(index, context);
    }

    public String getDayLabel(int index, Context context) {
        return getShortWeekday(index, context);
    }

    public String getDayTitle(int index, Context context) {
        return getShortWeekday(index, context);
    }

    public String getDayTemp(int index, Context context) {
        return getTemperatureRange(index, context);
    }

    public String getTempRange(int index, Context context) {
        return getTemperatureRange(index, context);
    }

    public String getHighTemp(int index) {
        return getHighTempString(index);
    }

    public String getHighTemperature(int index) {
        return getHighTempString(index);
    }

    public String getTempHigh(int index) {
        return getHighTempString(index);
    }

    public int getHighTemperatureValue(int index) {
        return getHighTempValue(index);
    }

    public int getTempHighValue(int index) {
        return getHighTempValue(index);
    }

    public String getLowTemperature(int index) {
        return getLowTemp(index);
    }

    public String getTempLow(int index) {
        return getLowTemp(index);
    }

    public int getLowTemperatureValue(int index) {
        return getLowTempValue(index);
    }

    public int getTempLowValue(int index) {
        return getLowTempValue(index);
    }

    /** The day's weather type (0 to 24, or 99 when unknown). */
    public int getWeatherType(int index) {
        return getDayIcon(index);
    }

    public int getWeatherCode(int index) {
        return getDayIcon(index);
    }

    public long getPublishTime() {
        return getTimeMillis();
    }

    /**
     * Applies the same rule as updateDayCount but computes it from the lists, so it reflects them
     * even if dayCount was never updated.
     */
    public boolean isEmpty() {
        return Math.min(this.dayIcons.size(), this.highTemps.size()) == 0;
    }

    /** Chance of precipitation in percent, or Integer.MIN_VALUE when the day has none. */
    public int getPrecipitation(int index) {
        if ((index < 0) || (index >= this.precipitations.size()))
            return Integer.MIN_VALUE;

        return AppUtils.parseIntOrDefault(this.precipitations.get(index), Integer.MIN_VALUE);
    }

    public int getPrecipitationChance(int index) {
        return getPrecipitation(index);
    }

    public int getPrecipitationProbability(int index) {
        return getPrecipitation(index);
    }

    /**
     * Every value is kept, so indexes follow the call order.
     */
    public void addPrecipitation(String str) {
        this.precipitations.add(str);
    }
}
