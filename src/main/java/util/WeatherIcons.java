package util;

/**
 * Weather type codes: 0 to 24 index the weather_type names and icons, 99 is unknown.
 */
public class WeatherIcons {
    public static final int TYPE_COUNT = 25;
    public static final int TYPE_UNKNOWN = 99;

    /** A stored icon code as a weather type, or 99 when it is outside the known types. */
    public static int toIconType(int code) {
        return code >= 0 && code < TYPE_COUNT ? code : TYPE_UNKNOWN;
    }
}
