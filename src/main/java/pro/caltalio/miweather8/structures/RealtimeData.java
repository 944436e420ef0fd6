/*
 * Holds current conditions as raw strings plus an int weather type, set through setters and read
 * back as stored text. Humidity and the timestamp are instead parsed to numbers when read.
 * setTimeKey is the one setter that sets a second field: it keeps the raw key and a millisecond
 * string derived from it. All fields, including those declared below CREATOR, pass through a
 * Parcel as fourteen strings followed by the weather type int. Many getters are aliases that
 * return another getter's value.
 */
package pro.caltalio.miweather8.structures;

import util.AppUtils;
import util.ValueUtils;
import util.WeatherIcons;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class RealtimeData implements Parcelable {
	public String temperature;
	public String cloudCover;
	public String timestamp;
	public String timeKey;
	public String windDirection;
	public String windSpeed;
	public String humidity;
	public String description;
	public String dewPoint;
	public String precipitation;
	public String uvIndex;

	public RealtimeData() {}

	public int getHumidity() {
		// The stored text is parsed with 99 as the fallback before ValueUtils.toPercent, so
		// missing humidity yields toPercent(99).
		return ValueUtils.toPercent(AppUtils.parseInt(this.humidity, 99));
	}

	public String getWindSpeed() {
		return this.windSpeed;
	}

	public String getWindDirection() {
		return this.windDirection;
	}

	public void setUvIndex(String uvIndex) {
		this.uvIndex = uvIndex;
	}

	public void setDewPoint(String dewPoint) {
		this.dewPoint = dewPoint;
	}

	public void setTimeKey(String key, Context context) {
		// The raw key and the derived timestamp are assigned together. No other setter touches
		// either field, so they stay in step, and unparceling restores both exactly as they were
		// written.
		this.timeKey = key;
		this.timestamp = AppUtils.toMillisString(context, key);
	}

	public void setPrecipitation(String precipitation) {
		this.precipitation = precipitation;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setCloudCover(String cloudCover) {
		this.cloudCover = cloudCover;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getUvIndex() {
		return this.uvIndex;
	}

	public String getDewPoint() {
		return this.dewPoint;
	}

	public String getPrecipitation() {
		return this.precipitation;
	}

	public String getTimestamp() {
		return this.timestamp;
	}

	public long getTimestampMillis() {
		long result = -1L;
		try {
			// Long.valueOf throws NumberFormatException for null or non-numeric text, which leaves
			// -1 as the result for an unset or unparsable timestamp.
			result = Long.valueOf(this.timestamp);
		} catch (NumberFormatException e) {
		}

		return result;
	}

	public String getTemperature() {
		return this.temperature;
	}

	public String getCloudCover() {
		return this.cloudCover;
	}

	public String getDescription() {
		return this.description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The Parcel constructor reads in this exact order. The last three strings and the int
		// come from fields declared after CREATOR, and a new field must be added at the same place
		// in both methods.
		parcel.writeString(this.temperature);
		parcel.writeString(this.timestamp);
		parcel.writeString(this.humidity);
		parcel.writeString(this.windDirection);
		parcel.writeString(this.windSpeed);
		parcel.writeString(this.dewPoint);
		parcel.writeString(this.cloudCover);
		parcel.writeString(this.uvIndex);
		parcel.writeString(this.precipitation);
		parcel.writeString(this.description);
		parcel.writeString(this.timeKey);
		parcel.writeString(this.pressure);
		parcel.writeString(this.visibility);
		parcel.writeString(this.feelsLike);
		// The field default is written like any other value, so an instance whose type was never
		// set still carries WeatherIcons.TYPE_UNKNOWN through the Parcel.
		parcel.writeInt(this.weatherType);
	}

	public RealtimeData(Parcel in) {
		this.temperature = in.readString();
		this.timestamp = in.readString();
		this.humidity = in.readString();
		this.windDirection = in.readString();
		this.windSpeed = in.readString();
		this.dewPoint = in.readString();
		this.cloudCover = in.readString();
		this.uvIndex = in.readString();
		this.precipitation = in.readString();
		this.description = in.readString();
		this.timeKey = in.readString();
		this.pressure = in.readString();
		this.visibility = in.readString();
		this.feelsLike = in.readString();
		this.weatherType = in.readInt();
	}

	public static final Creator<RealtimeData> CREATOR = new Creator<RealtimeData>() {
		public RealtimeData createFromParcel(Parcel in) {
			return new RealtimeData(in);
		}

		public RealtimeData[] newArray(int size) {
			return new RealtimeData[size];
		}
	};

	/**
	 * These three are parceled after timeKey even though they are declared here.
	 */
	public String pressure;
	public String visibility;
	public String feelsLike;

	/** The weather type (0 to 24, or 99 when unknown). */
	public int weatherType = WeatherIcons.TYPE_UNKNOWN;

	public int getWeatherType() {
		return this.weatherType;
	}

	public void setWeatherType(int weatherType) {
		this.weatherType = weatherType;
	}

	public int getWeatherCode() {
		// getWeatherCode, getConditionCode and getIcon all return the weatherType field unchanged.
		return getWeatherType();
	}

	public int getConditionCode() {
		return getWeatherType();
	}

	public int getIcon() {
		return getWeatherType();
	}

	public long getPublishTime() {
		// Yields -1 under the same conditions as getTimestampMillis.
		return getTimestampMillis();
	}

	public String getPressure() {
		return this.pressure;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public String getVisibility() {
		return this.visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public String getFeelsLike() {
		return this.feelsLike;
	}

	public String getFeelsLikeTemperature() {
		// Both this method and getApparentTemperature return the feelsLike string unchanged.
		return getFeelsLike();
	}

	public String getApparentTemperature() {
		return getFeelsLike();
	}

	public void setFeelsLike(String feelsLike) {
		this.feelsLike = feelsLike;
	}
}
