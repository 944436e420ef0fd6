package util;

/**
 * Value helpers.
 */
public class ValueUtils {

    /** A stored weather code as a weather type; see {@link WeatherIcons#toIconType(int)}. */
    public static int toPercent(int value) {
        return WeatherIcons.toIconType(value);
    }
}
