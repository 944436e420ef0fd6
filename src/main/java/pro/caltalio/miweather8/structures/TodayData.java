/*
 * Keeps four time strings and a time zone id for one day, and converts each string to epoch
 * milliseconds on demand through AppUtils. It also formats the span from sunrise to sunset as
 * localized hour and minute text. The moonrise and moonset fields also serve as tomorrow's sunrise
 * and sunset through alias getters, so setting one changes both readings. The fields pass through
 * a Parcel in a fixed five-field order.
 */
package pro.caltalio.miweather8.structures;

import util.AppUtils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import pro.caltalio.miweather8.R;

public class TodayData implements Parcelable {
	public String sunrise;
	public String sunset;
	public String moonrise;
	public String moonset;

	public TodayData() {}

	public void setMoonrise(String moonrise) {
		this.moonrise = moonrise;
	}

	public void setSunset(String sunset) {
		this.sunset = sunset;
	}

	public void setMoonset(String moonset) {
		this.moonset = moonset;
	}

	public String getDaylightDuration(Context context) {
		return formatDuration(context, getSunsetMillis(context), getSunriseMillis(context));
	}

	public final String formatDuration(Context context, long later, long earlier) {
		// Example: sunrise at 06:15 and sunset at 18:45 give 45,000,000 ms. That is no whole day,
		// 12 hours, and a remainder of 1,800,000 ms, which is 30 minutes. The result is 12, the
		// hour unit, a space, 30 and the minute unit.
		long timeSpan = later - earlier;

		// Whole days are dropped; only hours and minutes are shown
		int daySpan = (int)(timeSpan / 86400000L);
		timeSpan -= daySpan * 86400000;

		int hourSpan = (int)(timeSpan / 3600000L);
		timeSpan -= hourSpan * 3600000;

		String result = "";

		// A zero hour part is left out entirely, and a span of exact whole hours keeps a trailing
		// space after the hour unit.
		if (hourSpan > 0) {
			result = result + hourSpan + context.getString(R.string.time_units_hour) + " ";
		}

		// Leftover seconds are discarded by integer division.
		int minuteSpan = (int)(timeSpan / 60000L);

		if (minuteSpan > 0) {
			result = result + minuteSpan + context.getString(R.string.time_units_minute);
		}

		// A span under one minute returns the empty string. So does a negative span, because
		// truncation toward zero gives hour and minute parts that are not positive.
		return result;
	}

	public String getSunrise() {
		return this.sunrise;
	}

	public long getSunriseMillis(Context context) {
		// All four converters pass 0L as the fallback to AppUtils.parseLong, so an unset time is
		// reported as 0 milliseconds.
		return AppUtils.parseLong(AppUtils.toMillisString(context, this.sunrise), 0L);
	}

	public long getMoonriseMillis(Context context) {
		return AppUtils.parseLong(AppUtils.toMillisString(context, this.moonrise), 0L);
	}

	public long getSunsetMillis(Context context) {
		return AppUtils.parseLong(AppUtils.toMillisString(context, this.sunset), 0L);
	}

	public long getMoonsetMillis(Context context) {
		return AppUtils.parseLong(AppUtils.toMillisString(context, this.moonset), 0L);
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The Parcel constructor reads these five strings in the same order, with timeZoneId last.
		parcel.writeString(this.sunrise);
		parcel.writeString(this.sunset);
		parcel.writeString(this.moonrise);
		parcel.writeString(this.moonset);
		parcel.writeString(this.timeZoneId);
	}

	public TodayData(Parcel in) {
		this.sunrise = in.readString();
		this.sunset = in.readString();
		this.moonrise = in.readString();
		this.moonset = in.readString();
		this.timeZoneId = in.readString();
	}

	public static final Creator<TodayData> CREATOR = new Creator<TodayData>() {
		public TodayData createFromParcel(Parcel in) {
			return new TodayData(in);
		}

		public TodayData[] newArray(int size) {
			return new TodayData[size];
		}
	};

	public String timeZoneId;

	public long getSunriseTime(Context context) {
		// getSunriseToday and getSunrise(Context) return this same value, and the sunset methods
		// below follow the same pattern.
		return getSunriseMillis(context);
	}

	public long getSunriseToday(Context context) {
		return getSunriseMillis(context);
	}

	public long getSunrise(Context context) {
		return getSunriseMillis(context);
	}

	public long getSunsetTime(Context context) {
		return getSunsetMillis(context);
	}

	public long getSunsetToday(Context context) {
		return getSunsetMillis(context);
	}

	public long getSunset(Context context) {
		return getSunsetMillis(context);
	}

	/** Tomorrow's sunrise, kept in the moonrise field. */
	public long getNextSunrise(Context context) {
		return getMoonriseMillis(context);
	}

	public long getSunriseTomorrow(Context context) {
		// Returns the same moonrise value as getNextSunrise.
		return getMoonriseMillis(context);
	}

	public long getTomorrowSunrise(Context context) {
		return getMoonriseMillis(context);
	}

	/** Tomorrow's sunset, kept in the moonset field. */
	public long getNextSunset(Context context) {
		return getMoonsetMillis(context);
	}

	public long getSunsetTomorrow(Context context) {
		return getMoonsetMillis(context);
	}

	public long getTomorrowSunset(Context context) {
		return getMoonsetMillis(context);
	}

	public String getDayLength(Context context) {
		// Both this method and getDaylightText return getDaylightDuration unchanged.
		return getDaylightDuration(context);
	}

	public String getDaylightText(Context context) {
		return getDaylightDuration(context);
	}

	public String getTimeZoneId() {
		return this.timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}
}
