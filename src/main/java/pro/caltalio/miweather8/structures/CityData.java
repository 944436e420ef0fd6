/*
 * Describes one saved or located city: its names, coordinates, timezone, a whole-number value and
 * its attached WeatherData. It passes between components as a Parcel. The city key is either set
 * directly or built from the coordinates by setLocation, with a gps_ prefix for device-located
 * cities, and isSameCity relies on that prefix when matching. The getters near the end are
 * alternate names for the core fields, so cityKey, type, integerValue and timezone each answer to
 * several method names.
 */
package pro.caltalio.miweather8.structures;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CityData implements Parcelable {
    public static final Creator<CityData> CREATOR = new Creator<CityData>() {
        public CityData createFromParcel(Parcel in) {
            return new CityData(in);
        }

        public CityData[] newArray(int size) {
            return new CityData[size];
        }
    };
    /**
     * Controls getDisplayName. It starts false in both constructors, and among the shown code only
     * the parcel can turn it on.
     */
    public boolean useDetailedName;
    public String name;
    public String province;
    public String code;
    public String cityKey;
    public WeatherData weather;
    public String integerValue;
    public int cityIndex;
    public String latitude;
    public String longitude;
    /**
     * Type 1 marks a device-located city; isGps and its aliases test only that value.
     */
    public int type;
    public String timezone;
    public String updateTime;

    public CityData() {
        this.useDetailedName = false;
    }

    /**
     * The flag travels as the string "true" or "false". The read order mirrors writeToParcel, with
     * weather read last using WeatherData's class loader.
     */
    public CityData(Parcel parcel) {
        this.useDetailedName = false;
        this.cityKey = parcel.readString();
        this.name = parcel.readString();
        this.province = parcel.readString();
        if (parcel.readString().equals("true") ? true : false) {
            this.useDetailedName = true;
        }
        this.cityIndex = parcel.readInt();
        this.type = parcel.readInt();
        this.latitude = parcel.readString();
        this.longitude = parcel.readString();
        this.timezone = parcel.readString();
        this.updateTime = parcel.readString();
        this.integerValue = parcel.readString();
        this.code = parcel.readString();
        this.weather = parcel.readParcelable(WeatherData.class.getClassLoader());
    }

    // The key stays unchanged unless both coordinates are known.
    public final void buildCityKey(boolean useGps) {
        // For example, latitude "39.9" and longitude "116.4" give "gps_39.9_116.4" with useGps and
        // "39.9_116.4" without it.
        if (TextUtils.isEmpty(this.latitude) || TextUtils.isEmpty(this.longitude)) {
        } else {
            this.cityKey = ((useGps ? "gps_" : "") + this.latitude + "_" + this.longitude);
        }
    }

    /**
     * Rounds a decimal string to a whole number with US formatting, so "123.6" becomes "124"
     * whatever the device locale. Any exception, including the one thrown for null or non-numeric
     * text, returns the input unchanged.
     */
    public final String toIntegerString(String value) {
        String result = value;
        try {
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            format.applyPattern("#0");
            result = format.format(Double.valueOf(value));
        } catch (Exception e) {
            return value;
        }
        return result;
    }

    public int describeContents() {
        return 0;
    }

    public String getCityKey() {
        return this.cityKey;
    }

    public String getCode() {
        return this.code;
    }

    public int getCityIndex() {
        return this.cityIndex;
    }

    public void setCityIndex(int cityIndex) {
        this.cityIndex = cityIndex;
    }

    public String getName() {
        return this.name;
    }

    /**
     * With the flag set, the name is followed by the province in brackets.
     */
    public String getDisplayName() {
        if (this.useDetailedName) {
            return this.name + " (" + this.province + ")";
        }
        return this.name;
    }

    public String getProvince() {
        return this.province;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public WeatherData getWeather() {
        return this.weather;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getIntegerValue() {
        return this.integerValue;
    }

    public int getType() {
        return this.type;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public boolean isGps() {
        return this.type == 1;
    }

    /**
     * A match needs equal, non-empty names. Keys are compared only when both are present, with
     * gps_ removed from this city's key, so a located city keyed gps_39.9_116.4 matches a stored
     * one keyed 39.9_116.4. A missing province on the other city is accepted; otherwise the
     * provinces must be equal.
     */
    public boolean isSameCity(CityData city) {
        boolean condition = false;
        if (TextUtils.isEmpty(city.getName())) return false;
        if (TextUtils.isEmpty(getName())) return false;
        if (!city.getName().equals(getName())) return false;
        // Own key may carry the "gps_" prefix, the other one is compared without it.
        if (!TextUtils.isEmpty(city.getCityKey())) {
            if (!TextUtils.isEmpty(getCityKey())) {
                if (!(city.getCityKey().equals(getCityKey().replace("gps_", "")))) return false;
            }
        }
        if (TextUtils.isEmpty(city.getProvince()) || city.getProvince().equals(getProvince())) condition = true;
        return condition;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCityKey(String cityKey) {
        this.cityKey = cityKey;
    }

    /**
     * Stores the rounded form, so numeric input never comes back from getIntegerValue or its
     * aliases with a fraction.
     */
    public void setIntegerValue(String integerValue) {
        this.integerValue = toIntegerString(integerValue);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Both coordinates are set before the key is rebuilt, because buildCityKey needs both of them.
     */
    public void setLocation(String latitude, String longitude, boolean isGPS) {
        this.latitude = latitude;
        this.longitude = longitude;
        buildCityKey(isGPS);
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeather(WeatherData weather) {
        this.weather = weather;
    }

    /**
     * The write order must match the Parcel constructor field for field.
     */
    public void writeToParcel(Parcel out, int arg1) {
        out.writeString(this.cityKey);
        out.writeString(this.name);
        out.writeString(this.province);
        out.writeString(this.useDetailedName ? "true" : "false");
        out.writeInt(this.cityIndex);
        out.writeInt(this.type);
        out.writeString(this.latitude);
        out.writeString(this.longitude);
        out.writeString(this.timezone);
        out.writeString(this.updateTime);
        out.writeString(this.integerValue);
        out.writeString(this.code);
        out.writeParcelable(this.weather, arg1);
    }

    /**
     * This method and the ones after it rename existing accessors; each one forwards to a core
     * getter or setter without changing the value.
     */
    public String getCityId() {
        return getCityKey();
    }

    public String getId() {
        return getCityKey();
    }

    public String getLocationKey() {
        return getCityKey();
    }

    public String getCityName() {
        return getName();
    }

    public void setLocalizedName(String name) {
        setName(name);
    }

    public String getCountry() {
        return getProvince();
    }

    public int getCityType() {
        return getType();
    }

    public int getLocationType() {
        return getType();
    }

    public boolean isCurrentLocation() {
        return isGps();
    }

    public boolean isLocated() {
        return isGps();
    }

    /** 1 for a city from device location. */
    public int getLocateFlag() {
        return getType();
    }

    /** The elevation in metres, as a whole number. */
    public String getElevation() {
        return getIntegerValue();
    }

    public String getAltitude() {
        return getIntegerValue();
    }

    public String getUnits() {
        return getIntegerValue();
    }

    public String getTimeZoneId() {
        return getTimezone();
    }

    public void setTimeZoneId(String timeZoneId) {
        setTimezone(timeZoneId);
    }

    public WeatherData getWeatherData() {
        return getWeather();
    }

    public void setWeatherData(WeatherData weather) {
        setWeather(weather);
    }
}
