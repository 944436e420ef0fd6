package pro.caltalio.miweather8.data;

import android.content.Context;
import android.os.Parcel;

import pro.caltalio.miweather8.structures.ForecastData;

/**
 * The daily forecast ({@link ForecastData}) as the daily detail screen reads it: index 0 is
 * yesterday, which the forecast does not hold, and index 1 is today, the forecast's first day.
 */
public class DailyWeather extends ForecastData {
    public static final Creator<DailyWeather> CREATOR = new Creator<DailyWeather>() {
        public DailyWeather createFromParcel(Parcel in) {
            return new DailyWeather(in);
        }

        public DailyWeather[] newArray(int size) {
            return new DailyWeather[size];
        }
    };

    public DailyWeather(Parcel parcel) {
        super(parcel);
    }

    /** The forecast's days. */
    public DailyWeather(ForecastData forecast) {
        this(parcelOf(forecast), true);
    }

    private DailyWeather(Parcel parcel, boolean recycle) {
        super(parcel);
        if (recycle) {
            parcel.recycle();
        }
    }

    public static Parcel parcelOf(ForecastData forecast) {
        Parcel parcel = Parcel.obtain();
        forecast.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    public boolean hasYesterday() {
        return false;
    }

    /** Today's and the following days, with yesterday's index before them. */
    @Override
    public int getDayCount() {
        return super.getDayCount() + 1;
    }

    /** When the forecast was made, which is today. */
    public long getStartTime() {
        return getTimeMillis();
    }

    @Override
    public int getWeatherType(int index) {
        return super.getWeatherType(index - 1);
    }

    public String getDateTitle(int index, Context context) {
        return getFullWeekday(index - 1, context);
    }

    public String getDateSubtitle(int index, Context context) {
        return getDetailDate(index - 1, context);
    }

    public String getWindDirection(int index, Context context) {
        return getWindDirectionText(index - 1, context);
    }

    public String getWindPower(int index, Context context) {
        return getWindSpeedText(index - 1, context);
    }

    public int getTemperatureHigh(int index) {
        return getHighTempValue(index - 1);
    }

    public int getTemperatureLow(int index) {
        return getLowTempValue(index - 1);
    }

    public String getTemperatureHighText(int index, Context context) {
        return getHighTempText(index - 1, context);
    }

    public String getTemperatureLowText(int index, Context context) {
        return getLowTempText(index - 1, context);
    }
}
