/*
 * Holds one city's weather snapshot and supplies the static helpers that turn raw readings into
 * display text. The instance side is a container. Its constructor asks WeatherFactory for each
 * part from a source key, and it travels between components as a Parcelable whose write and read
 * orders must match field for field. The static side takes numeric strings (speeds the factors
 * treat as km/h, pressures as hectopascals, temperatures as Celsius) and converts them per the
 * unit and level preferences read through AppUtils. It then formats them with US-locale
 * DecimalFormat patterns and Android string resources, and most converters hand unparsable input
 * back unchanged instead of throwing.
 */
package pro.caltalio.miweather8.structures;

import common.AppUtils;
import common.PressureCalculator;
import common.ThemeManager;
import common.WeatherFactory;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import pro.caltalio.miweather8.R;

public class WeatherData implements Parcelable {

    /**
     * Android rebuilds instances through this static CREATOR; createFromParcel hands the parcel to
     * the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<WeatherData> CREATOR = new Creator<WeatherData>() {
        @Override
        public WeatherData createFromParcel(Parcel p) {
            return new WeatherData(p);
        }

        @Override
        public WeatherData[] newArray(int size) {
            return new WeatherData[size];
        }
    };
    public AQIData aqi;
    /**
     * Untyped list that the Parcel constructor reads back with the class loader of Alert, so its
     * elements are expected to be Alert objects.
     */
    public ArrayList alerts;
    public String cityId;
    public String cityName;
    public ForecastData forecast;
    public HourlyData hourly;
    public RealtimeData realtime;
    public TodayData today;
    /**
     * Starts equal to updateTime in the main constructor; the Parcel form neither writes nor reads
     * it, so a rebuilt copy holds 0.
     */
    public long fetchTime;
    /**
     * Untyped list read back from a Parcel with the class loader of RadarData.
     */
    public ArrayList radar;
    /**
     * Built by WeatherFactory.createSunTimes from the source key and returned by both getSunTimes
     * and getStatement.
     */
    public String sunTimes;
    public String sourceKey;
    public String timeZoneId;
    public long updateTime;

    /**
     * Stores the identifiers and times as given, then fills every data part from WeatherFactory
     * with the same sourceKey; the context goes only to the factory methods that accept one.
     */
    public WeatherData(String cityId, String timeZoneId, String sourceKey, long updateTime, String cityName, Context context) {
        this.cityId = cityId;
        this.timeZoneId = timeZoneId;
        this.updateTime = updateTime;
        this.fetchTime = updateTime;
        this.cityName = cityName;
        this.sourceKey = sourceKey;
        this.realtime = WeatherFactory.createRealtime(sourceKey, context);
        this.forecast = WeatherFactory.createForecast(sourceKey, context);
        this.today = WeatherFactory.createToday(sourceKey);
        this.aqi = WeatherFactory.createAqi(sourceKey, context);
        this.alerts = WeatherFactory.createAlerts(sourceKey, context);
        this.radar = WeatherFactory.createRadar(sourceKey, context);
        this.hourly = WeatherFactory.createHourly(sourceKey);
        this.sunTimes = WeatherFactory.createSunTimes(sourceKey);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other shifts every later value. timeZoneId, sourceKey and fetchTime are not in the
     * parcel and stay null or 0 here.
     */
    public WeatherData(Parcel p) {
        this.cityId = p.readString();
        this.cityName = p.readString();
        this.alerts = p.readArrayList(Alert.class.getClassLoader());
        this.radar = p.readArrayList(RadarData.class.getClassLoader());
        this.forecast = (ForecastData) p.readParcelable(ForecastData.class.getClassLoader());
        this.realtime = (RealtimeData) p.readParcelable(RealtimeData.class.getClassLoader());
        this.today = (TodayData) p.readParcelable(TodayData.class.getClassLoader());
        this.aqi = (AQIData) p.readParcelable(AQIData.class.getClassLoader());
        this.hourly = (HourlyData) p.readParcelable(HourlyData.class.getClassLoader());
        this.sunTimes = p.readString();
        this.updateTime = p.readLong();
    }

    /**
     * Multiplies by 1/3.6, the km/h to m/s factor, and rounds to whole with "#0", so "36" becomes
     * "10". Text that fails to parse throws inside the try, and the catch returns the input
     * unchanged.
     */
    public static String toMetersPerSecond(String value) {
        String tmp_value;
        try {
            tmp_value = String.valueOf(Double.valueOf(value) * 0.27777777777778d);
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#0");
            value = formatter.format(Double.parseDouble(tmp_value));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Factor 0.539957 converts km/h to knots with one decimal kept even when zero: "100" gives
     * "54.0".
     */
    public static String toKnots(String value) {
        String tmp_value;
        try {
            tmp_value = String.valueOf(Double.valueOf(value) * 0.539957d);
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#0.0");
            value = formatter.format(Double.parseDouble(tmp_value));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Factor 0.62137 rounded to whole: "100" gives "62". toMilesText reuses it for visibility,
     * where the same factor turns kilometres into miles.
     */
    public static String toMph(String value) {
        String tmp_value;
        try {
            tmp_value = String.valueOf(Double.valueOf(value) * 0.62137119223733d);
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#0");
            value = formatter.format(Double.parseDouble(tmp_value));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Maps a speed to a Beaufort number by exclusive upper bounds: below 1 is 0, below 5 is 1, and
     * so on, with 117 and above as 12. "30" falls under 38 and gives "5". A parseable "NaN" fails
     * every comparison and reaches the final else, giving "0"; unparsable text comes back
     * unchanged.
     */
    public static String toBeaufort(String value) {
        int beaufortValue;
        try {
            double tmp_kmh = Double.valueOf(value);
            if (tmp_kmh < 1.0d) {
                beaufortValue = 0;
            } else if (tmp_kmh < 5.0d) {
                beaufortValue = 1;
            } else if (tmp_kmh < 11.0d) {
                beaufortValue = 2;
            } else if (tmp_kmh < 19.0d) {
                beaufortValue = 3;
            } else if (tmp_kmh < 28.0d) {
                beaufortValue = 4;
            } else if (tmp_kmh < 38.0d) {
                beaufortValue = 5;
            } else if (tmp_kmh < 49.0d) {
                beaufortValue = 6;
            } else if (tmp_kmh < 61.0d) {
                beaufortValue = 7;
            } else if (tmp_kmh < 74.0d) {
                beaufortValue = 8;
            } else if (tmp_kmh < 88.0d) {
                beaufortValue = 9;
            } else if (tmp_kmh < 102.0d) {
                beaufortValue = 10;
            } else if (tmp_kmh < 117.0d) {
                beaufortValue = 11;
            } else if (tmp_kmh >= 117.0d) {
                beaufortValue = 12;
            } else {
                beaufortValue = 0;
            }
            value = String.valueOf(beaufortValue);
        } catch (Exception e) {
        }
        return value;
    }

    // Picks the wind power label for the speed and fills the speed into it
    public static String describeWindPower(String value, Context context) {
        // The array is indexed 0 through 12, so wind_power must hold at least 13 entries; each
        // entry is used as a format pattern with the original string as its argument.
        String[] windPowers = context.getResources().getStringArray(R.array.wind_power);
        // Unparsable text becomes -1, which fails every band below, like any negative speed.
        // Example: "15" lies in the range from 12 up to 20 and uses entry 3.
        double windSpeed = AppUtils.parseDoubleOr(value, -1d);
        if (windSpeed < 1.0d && windSpeed >= 0.0d) {
            return String.format(windPowers[0], new Object[]{value});
        }
        if (windSpeed >= 1.0d && windSpeed < 6.0d) {
            return String.format(windPowers[1], new Object[]{value});
        }
        if (windSpeed >= 6.0d && windSpeed < 12.0d) {
            return String.format(windPowers[2], new Object[]{value});
        }
        if (windSpeed >= 12.0d && windSpeed < 20.0d) {
            return String.format(windPowers[3], new Object[]{value});
        }
        if (windSpeed >= 20.0d && windSpeed < 29.0d) {
            return String.format(windPowers[4], new Object[]{value});
        }
        if (windSpeed >= 29.0d && windSpeed < 39.0d) {
            return String.format(windPowers[5], new Object[]{value});
        }
        if (windSpeed >= 39.0d && windSpeed < 50.0d) {
            return String.format(windPowers[6], new Object[]{value});
        }
        if (windSpeed >= 50.0d && windSpeed < 62.0d) {
            return String.format(windPowers[7], new Object[]{value});
        }
        if (windSpeed >= 62.0d && windSpeed < 75.0d) {
            return String.format(windPowers[8], new Object[]{value});
        }
        if (windSpeed >= 75.0d && windSpeed < 89.0d) {
            return String.format(windPowers[9], new Object[]{value});
        }
        if (windSpeed >= 89.0d && windSpeed < 103.0d) {
            return String.format(windPowers[10], new Object[]{value});
        }
        if (windSpeed >= 103.0d && windSpeed < 117.0d) {
            return String.format(windPowers[11], new Object[]{value});
        }
        // Reached only when no band matched. Below 117 here means negative or unparsable and
        // yields "", which formatWindSpeed treats as no data; 117 and above uses the last entry.
        if (windSpeed < 117.0d) {
            return "";
        }
        return String.format(windPowers[12], new Object[]{value});
    }

    public static String getWindDirectionText(String value, Context context) {
        // Unparsable text becomes -1, which matches no sector, so the result is "".
        double direction = AppUtils.parseDoubleOr(value, -1d);
        String[] directions = context.getResources().getStringArray(R.array.wind_direction);
        // North wraps both ends of the circle, from above 337.5 to 360 and from 0 to below 22.5.
        // The diagonal sectors (indexes 1, 3, 5, 7) include both boundary angles while the
        // cardinal ones exclude them, so 22.5 gives index 1 and 337.5 gives index 7.
        if ((direction > 337.5d && direction <= 360.0d) || (direction >= 0.0d && direction < 22.5d)) {
            return directions[0];
        }
        if (direction >= 22.5d && direction <= 67.5d) {
            return directions[1];
        }
        if (direction > 67.5d && direction < 112.5d) {
            return directions[2];
        }
        if (direction >= 112.5d && direction <= 157.5d) {
            return directions[3];
        }
        if (direction > 157.5d && direction < 202.5d) {
            return directions[4];
        }
        if (direction >= 202.5d && direction <= 247.5d) {
            return directions[5];
        }
        if (direction > 247.5d && direction < 292.5d) {
            return directions[6];
        }
        // Covers 292.5 through 337.5 inclusive; values above 360 fail this test too and fall
        // through to "".
        if (!(direction < 292.5d) && !(direction > 337.5d)) {
            return directions[7];
        }
        return "";
    }

    // A direction of 361 marks a whirlwind
    public static String getWindDirectionOrWhirl(String value, Context context) {
        // Only 361 selects the whirlwind string; every other value, 360 included, goes as the
        // original text to getWindDirectionText, which already maps 360 to north.
        double wd = AppUtils.parseDoubleOr(value, -1d);
        if (wd == 360.0d) {
            wd = 0.0d;
        }
        if (wd == 361.0d) {
            return context.getString(R.string.daily_forcast_whirl_wind);
        }
        return getWindDirectionText(value, context);
    }

    public static int getWindDirectionIcon(String value) {
        // Unparsable text defaults to 1000, which fails the north test and every bound below and
        // ends at wind_dir_none.
        double windDirection = AppUtils.parseDoubleOr(value, 1000d);
        // North is 0 up to 11 or above 349 through 360; anything else walks the ascending upper
        // bounds and takes the first it is below, e.g. 45 is under 56 but not 34, giving
        // wind_dir_ne.
        if (!((windDirection >= 0.0d && windDirection < 11.0d) || (windDirection > 349.0d && windDirection <= 360.0d))) {
            if (windDirection < 34.0d) {
                return R.drawable.wind_dir_nne;
            }
            if (windDirection < 56.0d) {
                return R.drawable.wind_dir_ne;
            }
            if (windDirection < 79.0d) {
                return R.drawable.wind_dir_ene;
            }
            if (windDirection < 101.0d) {
                return R.drawable.wind_dir_e;
            }
            if (windDirection < 124.0d) {
                return R.drawable.wind_dir_ese;
            }
            if (windDirection < 146.0d) {
                return R.drawable.wind_dir_se;
            }
            if (windDirection < 169.0d) {
                return R.drawable.wind_dir_sse;
            }
            if (windDirection < 191.0d) {
                return R.drawable.wind_dir_s;
            }
            if (windDirection < 214.0d) {
                return R.drawable.wind_dir_ssw;
            }
            if (windDirection < 236.0d) {
                return R.drawable.wind_dir_sw;
            }
            if (windDirection < 259.0d) {
                return R.drawable.wind_dir_wsw;
            }
            if (windDirection < 281.0d) {
                return R.drawable.wind_dir_w;
            }
            if (windDirection < 304.0d) {
                return R.drawable.wind_dir_wnw;
            }
            if (windDirection < 326.0d) {
                return R.drawable.wind_dir_nw;
            }
            if (windDirection <= 349.0d) {
                return R.drawable.wind_dir_nnw;
            }
            return R.drawable.wind_dir_none;
        }
        return R.drawable.wind_dir_n;
    }

    /**
     * Parses as float and formats with "#.#", so at most one fraction digit and no trailing zero:
     * "3.14" gives "3.1", "2.0" gives "2". Unparsable text stays as it is.
     */
    public static String formatFloatValue(String value) {
        try {
            float tmp_value = Float.valueOf(value) * 1.0f;
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#.#");
            value = formatter.format((double) tmp_value);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Chooses by the precipitation unit key from AppUtils: mm shows the value at one decimal,
     * inches converts it with toMetersToInchesText, and any other key returns the raw string with
     * no template.
     */
    public static String formatPrecipitation(String value, Context context) {
        String unit = AppUtils.getPrecipitationUnit(context);
        switch (unit) {
            case "precipitation_unit_mm":
                return context.getString(R.string.weather_details_precipitation_amount_mm, new Object[]{formatFloatValue(value)});
            case "precipitation_unit_in":
                return context.getString(R.string.weather_details_precipitation_amount_in, new Object[]{toMetersToInchesText(value)});
            default:
                return value;
        }
    }

    /**
     * "#0" uses DecimalFormat's default half-even rounding: "2.5" gives "2", "3.5" gives "4",
     * "-0.4" gives "-0". Text that does not parse, such as a wind-power label, comes back
     * unchanged, which is how formatWindSpeed keeps a label intact.
     */
    public static String roundToWhole(String value) {
        try {
            double tmp_value = Double.parseDouble(value);
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#0");
            value = formatter.format(tmp_value);
        } catch (Exception e) {
        }
        return value;
    }

    // Formats with the given number of fraction digits
    public static String formatWithPrecision(String pressure, int format) {
        try {
            double tmp_pressure = Double.parseDouble(pressure);
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            StringBuilder pat = new StringBuilder("#0");
            if (format > 0) {
                pat.append(".");
                for (int i = 0; i < format; i++) {
                    pat.append("0");
                }
            }
            ((DecimalFormat) formatter).applyPattern(pat.toString());
            pressure = formatter.format(tmp_pressure);
        } catch (Exception e) {
        }
        return pressure;
    }

    /**
     * Factor 0.00098692 converts hectopascals to atmospheres at three decimals: "1013.25" gives
     * 0.999997, shown as "1.000".
     */
    public static String toAtmospheres(String value) {
        try {
            double tmp_value = Double.parseDouble(value) * 0.00098692d;
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#0.000");
            value = formatter.format(tmp_value);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Factor 0.02953 converts hectopascals to inches of mercury at two decimals: "1013" gives
     * "29.91".
     */
    public static String toInchesOfMercury(String value) {
        try {
            double tmp_value = Double.valueOf(value) * 0.0295299830714d;
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#0.00");
            value = formatter.format(tmp_value);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Factor 0.750064 converts hectopascals to millimetres of mercury at one decimal: "1013" gives
     * "759.8".
     */
    public static String toMillimetersOfMercury(String value) {
        try {
            double tmp_value = Double.parseDouble(value) * 0.75006375541921d;
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#0.0");
            value = formatter.format(tmp_value);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Factor 0.0145038 converts hectopascals to psi at two decimals: "1013" gives 14.692, shown as
     * "14.69".
     */
    public static String toPsi(String value) {
        try {
            double tmp_value = Double.parseDouble(value) * 0.0145038d;
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#0.00");
            value = formatter.format(tmp_value);
        } catch (Exception e) {
        }
        return value;
    }

    public static String formatPressure(String pressure, String temperature, String altitude, Context context) {
        // The level preference decides which pressure is shown before any unit conversion; a level
        // other than the two handled keys keeps the given value.
        String level = AppUtils.getPressureLevel(context);
        String unit;
        switch (level) {
            case "pressure_level_sensor":
                // The sensor reading is stored as a float in these preferences with -1 meaning
                // none was saved; when present it replaces the given pressure whatever the
                // altitude.
                float sensorPressure = context.getSharedPreferences("pro.caltalio.miweather8.Sensors", 0).getFloat("pressure", -1.0f);
                if (sensorPressure != -1.0f) {
                    pressure = String.valueOf(sensorPressure);
                    break;
                } else if (altitude != null && !TextUtils.isEmpty(altitude)) {
                    try {
                        pressure = String.valueOf(
                                new PressureCalculator(Float.parseFloat(pressure), Float.parseFloat(altitude), Float.parseFloat(temperature))
                                        .calculate()
                                        .getValue()
                        );
                    } catch (Exception e2) {
                    }
                    break;
                }
                break;
            case "pressure_level_location":
                // Same recalculation as the sensor level's fallback, applied whenever an altitude
                // is given.
                if (altitude != null && !TextUtils.isEmpty(altitude)) {
                    try {
                        pressure = String.valueOf(
                                new PressureCalculator(Float.parseFloat(pressure), Float.parseFloat(altitude), Float.parseFloat(temperature))
                                        .calculate()
                                        .getValue()
                        );
                    } catch (Exception e2) {
                    }
                    break;
                }
                break;
        }
        // The sensor level gets one fraction digit and every other level none; only the mm, mb and
        // default branches apply it, while inches, psi and atm keep their converters' fixed
        // precision.
        int format = AppUtils.getPressureLevel(context).equals("pressure_level_sensor") ? 1 : 0;
        unit = AppUtils.getPressureUnit(context);
        int template = 0;
        if (unit.equals("pressure_unit_mm")) {
            // toMillimetersOfMercury rounds to one decimal and formatWithPrecision rounds again:
            // 1013 hPa becomes "759.8", then "760" at format 0.
            pressure = formatWithPrecision(toMillimetersOfMercury(pressure), format);
            template = R.string.weather_details_pressure_mm;
        } else if (unit.equals("pressure_unit_in")) {
            pressure = toInchesOfMercury(pressure);
            template = R.string.weather_details_pressure_in;
        } else if (unit.equals("pressure_unit_psi")) {
            pressure = toPsi(pressure);
            template = R.string.weather_details_pressure_psi;
        } else if (unit.equals("pressure_unit_mb")) {
            pressure = formatWithPrecision(pressure, format);
            template = R.string.weather_details_pressure_mb;
        } else if (unit.equals("pressure_unit_atm")) {
            pressure = toAtmospheres(pressure);
            template = R.string.weather_details_pressure_atm;
        } else {
            // Any unit key not listed above is shown as hectopascal digits in the plain pressure
            // template.
            pressure = formatWithPrecision(pressure, format);
            template = R.string.weather_details_pressure;
        }
        return context.getString(template, new Object[]{pressure});
    }

    /**
     * Applies C times 1.8 plus 32 and rounds to whole: "21" gives 69.8, shown as "70".
     */
    public static String celsiusToFahrenheit(String value) {
        String tmp_value;
        try {
            tmp_value = String.valueOf((Double.valueOf(value) * 1.8d) + 32.0d);
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#0");
            value = formatter.format(Double.parseDouble(tmp_value));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Same formula on ints, rounded by Math.round on a float: 21 gives 70 and -40 stays -40.
     */
    public static int celsiusToFahrenheitInt(int value) {
        try {
            value = Math.round((((float) value) * 1.8f) + 32.0f);
        } catch (Exception e) {
        }
        return value;
    }

    public static String formatTemperature(String temperature, Context context) {
        String unit;
        // Rounds first, so the Fahrenheit branch converts an already whole Celsius value.
        String tmp = roundToWhole(temperature);
        // Returns "?" when the rounded text parses neither as int nor as double, seen by both
        // parsers returning their sentinel; a temperature exactly equal to that sentinel also
        // gives "?".
        if (AppUtils.parseIntOr(tmp, Integer.MIN_VALUE) == Integer.MIN_VALUE && AppUtils.parseDoubleOr(tmp, -2.147483648E9d) == -2.147483648E9d) {
            return "?";
        }
        boolean isCelsius = AppUtils.isCelsius(context);
        boolean isShowPlusSymbol = ThemeManager.shared.showPlusSign(context);
        if (isCelsius) {
            if (TextUtils.isEmpty(tmp)) {
                return "?";
            }
            // Negative text keeps its own sign, "0" never gets a plus, and any other value gets
            // "+" only when the theme shows it, so "5" becomes "+5".
            if (tmp.startsWith("-")) {
                unit = tmp;
            } else if (tmp.equals("0")) {
                unit = tmp;
            } else {
                unit = isShowPlusSymbol ? "+" + tmp : tmp;
            }
        } else {
            // In Fahrenheit only a negative result skips the plus, so a zero shows as "+0" when
            // the plus sign is on.
            unit = celsiusToFahrenheit(tmp);
            if (!unit.startsWith("-") && isShowPlusSymbol) {
                unit = "+" + unit;
            }
        }
        return unit;
    }

    /**
     * Integer.MIN_VALUE is the no-value marker and is returned unchanged so it is never converted.
     */
    public static int getTemperatureValue(int tmp, Context context) {
        if (tmp == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return !AppUtils.isCelsius(context) ? celsiusToFahrenheitInt(tmp) : tmp;
    }

    /**
     * Multiplies by 1000 and rounds to whole: "1.5" gives "1500".
     */
    public static String kilometersToMeters(String value) {
        String tmp_value;
        try {
            tmp_value = String.valueOf(Double.valueOf(value) * 1000.0d);
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#0");
            value = formatter.format(Double.parseDouble(tmp_value));
        } catch (Exception e) {
        }
        return value;
    }

    public static String toMilesText(String value) {
        return toMph(value);
    }

    /**
     * Factor 0.0393701 is the millimetre-to-inch ratio, formatted with "#.#": "25.4" gives "1".
     */
    public static String toMetersToInchesText(String value) {
        try {
            float tmp_value = Float.valueOf(value) * 0.0393701f;
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            ((DecimalFormat) formatter).applyPattern("#.#");
            value = formatter.format((double) tmp_value);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * The plain template is filled with the raw value before the switch and returned for any unit
     * key other than meters or miles.
     */
    public static String formatVisibility(String visibility, Context context) {
        String unit_weather_details_visibility = AppUtils.getVisibilityUnit(context);
        String visib = context.getString(R.string.weather_details_visibility, new Object[]{visibility});
        switch (unit_weather_details_visibility) {
            case "visibility_unit_meters":
                return context.getString(R.string.weather_details_visibility_meters, new Object[]{kilometersToMeters(visibility)});
            case "visibility_unit_miles":
                return context.getString(R.string.weather_details_visibility_miles, new Object[]{toMilesText(visibility)});
            default:
                return visib;
        }
    }

    /**
     * A parsed speed of exactly zero returns the no-wind string at once; unparsable text becomes
     * -1, not zero, so it carries on and ends as no data.
     */
    public static String formatWindSpeed(String windspeed, Context context) {
        String tmp_ws_in;
        String ws_text;
        String unit_windspeed = AppUtils.getWindUnit(context);
        double windspeed_ms = AppUtils.parseDoubleOr(windspeed, -1d);
        if (windspeed_ms == 0.0d) {
            return context.getString(R.string.daily_forcast_no_wind);
        }
        int template = 0;
        // The result of describeWindPower decides whether there is data and is shown for the
        // default unit; the other units convert the rounded raw speed.
        tmp_ws_in = describeWindPower(windspeed, context);
        tmp_ws_in = roundToWhole(tmp_ws_in);
        // Empty means describeWindPower found no band; template stays 0 then, but the last line
        // returns no_data before it is used.
        if (TextUtils.isEmpty(tmp_ws_in)) {
            ws_text = null;
        } else if (unit_windspeed.equals("wind_unit_ms")) {
            // Each converter gets the raw speed already rounded to whole, so "12.6" in mph becomes
            // toMph("13"), which is "8".
            ws_text = toMetersPerSecond(roundToWhole(windspeed));
            template = R.string.wind_unit_ms;
        } else if (unit_windspeed.equals("wind_unit_mph")) {
            ws_text = toMph(roundToWhole(windspeed));
            template = R.string.wind_unit_mph;
        } else if (unit_windspeed.equals("wind_unit_knot")) {
            ws_text = toKnots(roundToWhole(windspeed));
            template = R.string.wind_unit_knot;
        } else if (unit_windspeed.equals("wind_unit_bft")) {
            ws_text = toBeaufort(roundToWhole(windspeed));
            template = R.string.wind_unit_bft;
        } else {
            // The default unit shows the describeWindPower label itself, left intact by
            // roundToWhole when it is not numeric.
            template = R.string.wind_unit;
            ws_text = tmp_ws_in;
        }
        return TextUtils.isEmpty(tmp_ws_in) ? context.getString(R.string.no_data) : context.getString(template, new Object[]{ws_text});
    }

    /**
     * Follows formatWindSpeed step for step but without the zero check, so "0" comes out through
     * the first wind_power entry and not the no-wind string.
     */
    public static String formatWindSpeedUnchecked(String windspeed, Context context) {
        String tmp_ws_in;
        String ws_text;
        String unit_windspeed = AppUtils.getWindUnit(context);
        int template = 0;
        tmp_ws_in = describeWindPower(windspeed, context);
        tmp_ws_in = roundToWhole(tmp_ws_in);
        if (TextUtils.isEmpty(tmp_ws_in)) {
            ws_text = null;
        } else if (unit_windspeed.equals("wind_unit_ms")) {
            ws_text = toMetersPerSecond(roundToWhole(windspeed));
            template = R.string.wind_unit_ms;
        } else if (unit_windspeed.equals("wind_unit_mph")) {
            ws_text = toMph(roundToWhole(windspeed));
            template = R.string.wind_unit_mph;
        } else if (unit_windspeed.equals("wind_unit_knot")) {
            ws_text = toKnots(roundToWhole(windspeed));
            template = R.string.wind_unit_knot;
        } else if (unit_windspeed.equals("wind_unit_bft")) {
            ws_text = toBeaufort(roundToWhole(windspeed));
            template = R.string.wind_unit_bft;
        } else {
            template = R.string.wind_unit;
            ws_text = tmp_ws_in;
        }
        return TextUtils.isEmpty(tmp_ws_in) ? context.getString(R.string.no_data) : context.getString(template, new Object[]{ws_text});
    }

    public static String getWeatherTypeName(int weatherType, Context context) {
        // Passes false as the title flag, so type 0 is read from the weather_type array like any
        // other type.
        return getWeatherTypeText(weatherType, context, false);
    }

    public static String getWeatherTypeText(int weatherType, Context context, boolean isTitle) {
        // With the title flag and type 0, returns the view_realtime_clear plural for quantity 2
        // without reading the array.
        if (weatherType == 0 && isTitle) {
            return context.getResources().getQuantityString(R.plurals.view_realtime_clear, 2);
        }
        String[] weather_types = context.getResources().getStringArray(R.array.weather_type);
        // The last entry is the fallback for any type out of range: with 5 entries, both 7 and -1
        // give index 4.
        String defaultValue = weather_types[weather_types.length - 1];
        if (weatherType < 0 || weatherType >= weather_types.length) {
            return defaultValue;
        }
        return weather_types[weatherType];
    }

    public static boolean isNightTime() {
        // Uses the device's default time zone: hours 0 to 5 and 18 to 23 are night, so 06:00 is
        // day and 18:00 is night.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        return hour < 6 || hour >= 18;
    }

    public static boolean isNightAt(Context context, TodayData today) {
        // Falls back to the clock rule when there is no today data or its time zone cannot be
        // resolved; a sunrise of 0 is treated as night.
        if (today == null) {
            return isNightTime();
        }
        if (today.getSunriseTime(context) == 0) {
            return true;
        }
        TimeZone timeZone = AppUtils.getTimeZone(context, today.getTimeZoneId());
        if (timeZone == null) {
            return isNightTime();
        }
        boolean isNightTime = false;
        Calendar instance = Calendar.getInstance();
        // All three instants go through the same Calendar and time zone before comparison; a
        // moment exactly at sunrise or sunset counts as day.
        long sunrise = AppUtils.convertToTimeZone(instance, today.getSunriseTime(context), timeZone);
        long sunset = AppUtils.convertToTimeZone(instance, today.getSunsetTime(context), timeZone);
        long current = AppUtils.convertToTimeZone(instance, System.currentTimeMillis(), timeZone);
        if (current < sunrise || current > sunset) {
            isNightTime = true;
        }
        return isNightTime;
    }

    @Override
    public int describeContents() {
        // Zero flags that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the contract the Parcel constructor reads back; keep both in step
        // when adding a field.
        out.writeString(this.cityId);
        out.writeString(this.cityName);
        out.writeList(this.alerts);
        out.writeList(this.radar);
        out.writeParcelable(this.forecast, flags);
        out.writeParcelable(this.realtime, flags);
        out.writeParcelable(this.today, flags);
        out.writeParcelable(this.aqi, flags);
        out.writeParcelable(this.hourly, flags);
        out.writeString(this.sunTimes);
        out.writeLong(this.updateTime);
    }

    public AQIData getAqi() {
        // These getters hand out the live field objects, so changes through them alter this
        // snapshot.
        return this.aqi;
    }

    public ArrayList getAlerts() {
        return this.alerts;
    }

    public String getCityId() {
        return this.cityId;
    }

    public String getCityName() {
        return this.cityName;
    }

    public ForecastData getForecast() {
        return this.forecast;
    }

    public HourlyData getHourly() {
        return this.hourly;
    }

    public String getTimeZoneId() {
        return this.timeZoneId;
    }

    public String getSunTimes() {
        return this.sunTimes;
    }

    public String getSourceKey() {
        return this.sourceKey;
    }

    public RealtimeData getRealtime() {
        return this.realtime;
    }

    public TodayData getToday() {
        return this.today;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setAlerts(ArrayList alerts) {
        // Stores the caller's list reference itself.
        this.alerts = alerts;
    }

    /** Refresh type that redraws every part of a weather page. */
    public static final int DEFAULT_SHOW_TYPE = 0;

    /** The weather type's name; at night type 0 is named as clear rather than sunny. */
    public static String getWeatherName(int weatherType, Context context, boolean isNight) {
        // isNight goes in as getWeatherTypeText's title flag, so only type 0 reads differently.
        return getWeatherTypeText(weatherType, context, isNight);
    }

    public static String getWeatherName(int weatherType, Context context) {
        return getWeatherTypeName(weatherType, context);
    }

    /**
     * getWeatherDescription, getConditionText and getConditionName all pass isNight as the title
     * flag in the same way.
     */
    public static String getWeatherDescription(int weatherType, Context context, boolean isNight) {
        return getWeatherTypeText(weatherType, context, isNight);
    }

    public static String getConditionText(int weatherType, Context context, boolean isNight) {
        return getWeatherTypeText(weatherType, context, isNight);
    }

    public static String getConditionName(int weatherType, Context context, boolean isNight) {
        return getWeatherTypeText(weatherType, context, isNight);
    }

    public static boolean isNight(Context context, TodayData today) {
        // Same result as isNightAt, including its clock fallback.
        return isNightAt(context, today);
    }

    /** The condition's name with the temperature, as the widgets' detail cells show it. */
    public static String formatCondition(int weatherType, String temperature, String cityKey, Context context) {
        // Joins the type name, a space, the formatted temperature and a degree sign; an unreadable
        // temperature gives the name followed by "?°", and Celsius with plus signs gives e.g.
        // "+5°".
        return getWeatherTypeName(weatherType, context) + " " + formatTemperature(temperature, context) + "°";
    }

    public static boolean isDaytime(Context context, TodayData today) {
        // Plain negation of isNightAt, so a null today also falls back to the clock rule.
        return !isNightAt(context, today);
    }

    public static String formatWindDirection(String value, Context context) {
        // Delegates to the whirlwind-aware lookup, so 361 yields the whirlwind text.
        return getWindDirectionOrWhirl(value, context);
    }

    /** The Beaufort level of a wind speed in km/h, as text. */
    public static String getWindLevel(String value, Context context) {
        // Unparsable text comes back unchanged, as toBeaufort returns it.
        return toBeaufort(value);
    }

    public static String formatPressureText(String pressure, String temperature, String altitude, Context context) {
        return formatPressure(pressure, temperature, altitude, context);
    }

    public AQIData getAqiData() {
        // These Data-suffixed getters return the same objects as the plain getters they call.
        return getAqi();
    }

    public ForecastData getForecastData() {
        return getForecast();
    }

    public HourlyData getHourlyData() {
        return getHourly();
    }

    public RealtimeData getRealtimeData() {
        return getRealtime();
    }

    public TodayData getTodayData() {
        return getToday();
    }

    public TodayData getSunInfo() {
        // Returns the today part, the same object as getToday.
        return getToday();
    }

    public long getLastUpdated() {
        // Returns updateTime; fetchTime is not consulted.
        return getUpdateTime();
    }

    public String getProviderId() {
        // Returns sourceKey, which is null on a copy rebuilt from a Parcel.
        return getSourceKey();
    }

    /** The source's statement URL, which WeatherFactory makes from the source key. */
    public String getStatement() {
        // Returns the sunTimes field, the value WeatherFactory.createSunTimes produced or the
        // Parcel carried back.
        return getSunTimes();
    }
}
