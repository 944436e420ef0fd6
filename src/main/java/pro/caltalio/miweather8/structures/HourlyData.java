/*
 * Holds an hourly forecast as parallel string lists, where position i in every list belongs to the
 * same hour, plus a city key and a time zone id. The add methods append one value to one list, and
 * readers fetch values by index through getters that check bounds and return a fallback instead of
 * throwing. Several int getters parse the stored text on every call, and many methods are aliases
 * that return another getter's value. The lists, city key and time zone id pass through a Parcel,
 * and the write and read orders must stay identical.
 */
package pro.caltalio.miweather8.structures;

import util.AppUtils;
import util.ValueUtils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HourlyData implements Parcelable {
	public HourlyData() {}

	/**
	 * Nothing keeps these lists the same length, so for one index a getter can find a value in one
	 * list while another getter falls back.
	 */
	public ArrayList<String> probabilities = new ArrayList<String>();
	public ArrayList<String> temperatures = new ArrayList<String>();
	public ArrayList<String> times = new ArrayList<String>();
	public ArrayList<String> windSpeeds = new ArrayList<String>();
	public ArrayList<String> windDirections = new ArrayList<String>();
	public ArrayList<String> pressures = new ArrayList<String>();
	public ArrayList<String> icons = new ArrayList<String>();
	public ArrayList<String> descriptions = new ArrayList<String>();
	public ArrayList<String> precipitations = new ArrayList<String>();
	public String timeZoneId;

	public String getTime(int i) {
		String result = "";
		// An out-of-range index, including a negative one, returns the empty string rather than
		// throwing. The other getters use the same guard with their own fallback.
		if (i >= 0 && i < this.times.size()) {
			result = this.times.get(i);
		}
		return result;
	}

	public int getTimeValue(int i) {
		// Integer.MIN_VALUE is both the out-of-range result and the fallback given to parseInt, so
		// callers test for it to detect a missing hour.
		int result = Integer.MIN_VALUE;
		if (i >= 0 && i < this.times.size()) {
			result = AppUtils.parseInt(this.times.get(i), Integer.MIN_VALUE);
		}
		return result;
	}

	public int getWindSpeed(int i) {
		int result = Integer.MIN_VALUE;
		if (i >= 0 && i < this.windSpeeds.size()) {
			result = AppUtils.parseInt(this.windSpeeds.get(i), Integer.MIN_VALUE);
		}
		return result;
	}

	public String getWindDirection(int i) {
		// Out of range yields the text "0", not an empty string as in getTime and getTemperature.
		String result = "0";
		if (i >= 0 && i < this.windDirections.size()) {
			result = this.windDirections.get(i);
		}
		return result;
	}

	public String getPressure(int i) {
		String result = "0";
		if (i >= 0 && i < this.pressures.size()) {
			result = this.pressures.get(i);
		}
		return result;
	}

	public String getTemperature(int i) {
		String result = "";
		if (i >= 0 && i < this.temperatures.size()) {
			result = this.temperatures.get(i);
		}
		return result;
	}

	public int getProbability(int i) {
		// An out-of-range index returns 99 directly. An in-range value is parsed with 99 as the
		// fallback and then passed through ValueUtils.toPercent, so the two paths can give
		// different results.
		int result = 99;
		if (i >= 0 && i < this.probabilities.size()) {
			result = ValueUtils.toPercent(AppUtils.parseInt(this.probabilities.get(i), 99));
		}
		return result;
	}

	public String getDescription(int i) {
		String result = "";
		if (i >= 0 && i < this.descriptions.size()) {
			result = this.descriptions.get(i);
		}
		return result;
	}

	public String getIcon(int i) {
		String result = "";
		if (i >= 0 && i < this.icons.size()) {
			result = this.icons.get(i);
		}
		return result;
	}

	public boolean hasData() {
		// Depends only on times, whereas getCount depends on probabilities and temperatures, so
		// hasData can be true while getCount is 0.
		return this.times.size() > 0;
	}

	public String cityKey;

	public String getCityKey() {
		return this.cityKey;
	}

	public long getCityIdLong(Context context) {
		long result = 0L;
		try {
			// Long.valueOf throws NumberFormatException for null or non-numeric text. That
			// exception is caught, so the result stays 0.
			result = Long.valueOf(AppUtils.toMillisString(context, this.cityKey));
		} catch (NumberFormatException e) {
		}
		return result;
	}

	public void setCityKey(String city) {
		this.cityKey = city;
	}

	public int getCount() {
		// The shorter of the two lists bounds the count; for example, 24 probabilities and 23
		// temperatures give 23.
		return Math.min(this.probabilities.size(), this.temperatures.size());
	}

	public void addTime(String time) {
		this.times.add(time);
	}

	public void addWindSpeed(String windSpeed) {
		this.windSpeeds.add(windSpeed);
	}

	public void addWindDirection(String windDirection) {
		this.windDirections.add(windDirection);
	}

	public void addPressure(String pressure) {
		this.pressures.add(pressure);
	}

	public void addTemperature(String temp) {
		this.temperatures.add(temp);
	}

	public void addProbability(String probability) {
		this.probabilities.add(probability);
	}

	public void addDescription(String description) {
		this.descriptions.add(description);
	}

	public void addIcon(String icon) {
		this.icons.add(icon);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The Parcel constructor reads values back in exactly this order. cityKey sits between
		// descriptions and precipitations, so a new field must go at the same position in both
		// methods.
		parcel.writeList(this.probabilities);
		parcel.writeList(this.temperatures);

		parcel.writeList(this.times);

		parcel.writeList(this.windSpeeds);
		parcel.writeList(this.windDirections);

		parcel.writeList(this.pressures);

		parcel.writeList(this.icons);
		parcel.writeList(this.descriptions);

		parcel.writeString(this.cityKey);
		parcel.writeList(this.precipitations);
		parcel.writeString(this.timeZoneId);
	}

	public HourlyData(Parcel in) {
		// Each read must mirror writeToParcel in order; one mismatch shifts every later value into
		// the wrong field.
		this.probabilities = in.readArrayList(String.class.getClassLoader());
		this.temperatures = in.readArrayList(String.class.getClassLoader());

		this.times = in.readArrayList(String.class.getClassLoader());

		this.windSpeeds = in.readArrayList(String.class.getClassLoader());
		this.windDirections = in.readArrayList(String.class.getClassLoader());

		this.pressures = in.readArrayList(String.class.getClassLoader());

		this.icons = in.readArrayList(String.class.getClassLoader());
		this.descriptions = in.readArrayList(String.class.getClassLoader());

		this.cityKey = in.readString();
		this.precipitations = in.readArrayList(String.class.getClassLoader());
		this.timeZoneId = in.readString();
	}

	public static final Creator<HourlyData> CREATOR = new Creator<HourlyData>() {
		public HourlyData createFromParcel(Parcel in) {
			return new HourlyData(in);
		}

		public HourlyData[] newArray(int size) {
			return new HourlyData[size];
		}
	};

	/** The first hour's time in milliseconds, kept in cityKey. */
	public long getBaseTime(Context context) {
		return getCityIdLong(context);
	}

	/**
	 * Returns the same value as getBaseTime.
	 */
	public long getStartTime(Context context) {
		return getCityIdLong(context);
	}

	public int getLastIndex() {
		// Returns -1 when getCount is 0, so a loop that uses it as an inclusive upper bound runs
		// zero times.
		return getCount() - 1;
	}

	public boolean isEmpty() {
		return !hasData();
	}

	public int getDetail(int i) {
		// Like getExtraValue and getSecondaryValue, this returns getPrecipitation unchanged.
		return getPrecipitation(i);
	}

	/** The hour's weather type (0 to 24, or 99 when unknown), held in probabilities as a code. */
	public int getWeatherType(int i) {
		return getProbability(i);
	}

	public int getWeatherCode(int i) {
		// getWeatherCode and getIconCode both reach getProbability through getWeatherType, so they
		// share its 99 fallback.
		return getWeatherType(i);
	}

	public int getIconCode(int i) {
		return getWeatherType(i);
	}

	/** Chance of precipitation in percent, or Integer.MIN_VALUE when the hour has none. */
	public int getPrecipitation(int i) {
		int result = Integer.MIN_VALUE;
		if (i >= 0 && i < this.precipitations.size()) {
			result = AppUtils.parseInt(this.precipitations.get(i), Integer.MIN_VALUE);
		}
		return result;
	}

	public int getExtraValue(int i) {
		return getPrecipitation(i);
	}

	public int getSecondaryValue(int i) {
		return getPrecipitation(i);
	}

	public void addPrecipitation(String precipitation) {
		this.precipitations.add(precipitation);
	}

	/** The time zone id the hours are given in. */
	public String getTimeZoneId() {
		return this.timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}
}
