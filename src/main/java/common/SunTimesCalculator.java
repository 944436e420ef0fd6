/*
 * Wraps a SolarCalculator. Coordinates parses its strings like Location, and both getters forward
 * to it, so they return null in the same cases.
 */
package common;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset through {@link SolarCalculator}.
 */
public class SunTimesCalculator {
    public final SolarCalculator calculator;

    /** Latitude and longitude in degrees, given as strings. */
    public static class Coordinates extends SolarCalculator.Location {
        public Coordinates(String latitude, String longitude) {
            super(latitude, longitude);
        }
    }

    /**
     * The zone picks the local day that is computed and is also the zone of the returned
     * calendars.
     */
    public SunTimesCalculator(Coordinates coordinates, TimeZone timeZone) {
        calculator = new SolarCalculator(coordinates, timeZone);
    }

    public Calendar getSunriseCalendar(Calendar date) {
        return calculator.getSunrise(date);
    }

    public Calendar getSunsetCalendar(Calendar date) {
        return calculator.getSunset(date);
    }
}
