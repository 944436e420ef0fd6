/*
 * Computes sunrise or sunset for a day. Location parses the coordinates, turning bad text into
 * NaN. compute runs the approximation in UTC hours, then returns a Calendar in the given zone on
 * the asked local day. It returns null when the coordinates are unknown or the sun stays up or
 * down all day.
 */
package common;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset for a place and day (NOAA's approximation, official zenith 90.833°).
 */
public class SolarCalculator {
    public final Location location;
    public final TimeZone timeZone;

    /** Latitude and longitude in degrees, given as strings. */
    public static class Location {
        public final double latitude;
        public final double longitude;

        public Location(String latitude, String longitude) {
            this.latitude = parse(latitude);
            this.longitude = parse(longitude);
        }

        /**
         * Double.parseDouble throws a RuntimeException for null or non-numeric text, so either
         * case becomes NaN, and compute then returns null.
         */
        public static double parse(String value) {
            try {
                return Double.parseDouble(value);
            } catch (RuntimeException e) {
                return Double.NaN;
            }
        }
    }

    public SolarCalculator(Location location, TimeZone timeZone) {
        this.location = location;
        this.timeZone = timeZone;
    }

    public Calendar getSunrise(Calendar date) {
        return compute(date, true);
    }

    public Calendar getSunset(Calendar date) {
        return compute(date, false);
    }

    /** Null when the coordinates are unknown or the sun does not rise or set that day. */
    public final Calendar compute(Calendar date, boolean rise) {
        if (Double.isNaN(location.latitude) || Double.isNaN(location.longitude)) {
            return null;
        }
        // Rebuilds the asked date at midnight in the calculator's zone, so the day of year follows
        // that zone and not the caller's.
        Calendar day = Calendar.getInstance(timeZone);
        day.clear();
        day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        int n = day.get(Calendar.DAY_OF_YEAR);
        double lngHour = location.longitude / 15;
        // With longitude 30, lngHour is 2, so sunrise on day 100 gives t = 100 + (6 - 2) / 24 ≈
        // 100.167.
        double t = n + ((rise ? 6 : 18) - lngHour) / 24;
        double m = 0.9856 * t - 3.289;
        double l = norm(m + 1.916 * Math.sin(Math.toRadians(m)) + 0.020 * Math.sin(Math.toRadians(2 * m)) + 282.634, 360);
        double ra = norm(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l)))), 360);
        // atan only returns -90..90, so the right ascension is moved into the same 90° quadrant as
        // the sun's longitude, then turned into hours.
        ra = (ra + (Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90)) / 15;
        double sinDec = 0.39782 * Math.sin(Math.toRadians(l));
        double cosDec = Math.cos(Math.asin(sinDec));
        double lat = Math.toRadians(location.latitude);
        double cosH = (Math.cos(Math.toRadians(90.833)) - sinDec * Math.sin(lat)) / (cosDec * Math.cos(lat));
        // When acos has no solution, the sun never rises (cosH above 1) or never sets (cosH below
        // -1) that day.
        if (cosH > 1 || cosH < -1) {
            return null;
        }
        // Rise takes 360 minus the hour angle because the sun rises east of the meridian.
        double h = (rise ? 360 - Math.toDegrees(Math.acos(cosH)) : Math.toDegrees(Math.acos(cosH))) / 15;
        double utc = norm(h + ra - 0.06571 * t - 6.622 - lngHour, 24);
        Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        result.clear();
        result.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // A utc value of 4.5 adds 270 minutes to UTC midnight of the asked date, giving 04:30 UTC.
        result.add(Calendar.MINUTE, (int) Math.round(utc * 60));
        // The UTC time may fall on the neighbouring UTC day; keep it on the asked local day.
        Calendar local = Calendar.getInstance(timeZone);
        local.setTimeInMillis(result.getTimeInMillis());
        int shift = day.get(Calendar.DAY_OF_YEAR) - local.get(Calendar.DAY_OF_YEAR);
        // Across a year end the difference is about ±364. For example, asking for January 1 and
        // getting December 31 gives -364, which is folded to 1, moving the result forward a day.
        if (shift > 1) shift = -1;
        if (shift < -1) shift = 1;
        local.add(Calendar.DATE, shift);
        return local;
    }

    /**
     * The remainder is never negative: norm(-30, 360) is 330, where % alone gives -30.
     */
    public static double norm(double value, double range) {
        return ((value % range) + range) % range;
    }
}
