package common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.shredzone.commons.suncalc.MoonPosition;

import bz.zaa.weather.utils.astro.AstroCalculator;
import pro.caltalio.miweather8.R;

/**
 * The moon on a day at a place: its age in the synodic month, phase, and approximate rise and set
 * (the moon rises about with the sun at new moon and one synodic month later again, so its rise
 * lags the sun's by age / month of a day).
 */
public class MoonData {
    public static final double SYNODIC_MONTH = 29.530588853;
    /** A new moon: 2000-01-06 18:14 UTC. */
    public static final long NEW_MOON_MILLIS = 947182440000L;
    public static final int[] PHASE_NAMES = {R.string.moon_phase_new, R.string.moon_phase_waxing_crescent,
            R.string.moon_phase_first_quarter, R.string.moon_phase_waxing_gibbous, R.string.moon_phase_full,
            R.string.moon_phase_waning_gibbous, R.string.moon_phase_last_quarter, R.string.moon_phase_waning_crescent};

    public final Calendar date;
    public final double latitude;
    public final double longitude;
    /** Days since the last new moon. */
    public final double age;

    public MoonData(Calendar date, double latitude, double longitude) {
        // A copy: callers step one calendar through the days.
        this.date = (Calendar) date.clone();
        this.latitude = latitude;
        this.longitude = longitude;
        double days = (date.getTimeInMillis() - NEW_MOON_MILLIS) / 86400000.0;
        this.age = ((days % SYNODIC_MONTH) + SYNODIC_MONTH) % SYNODIC_MONTH;
    }

    /** Share of the synodic month passed, 0 (new) to 1. */
    public double getPhase() {
        return age / SYNODIC_MONTH;
    }

    /** 0 new, 2 first quarter, 4 full, 6 last quarter; odd values between. */
    public int getPhaseIndex() {
        return (int) Math.floor(getPhase() * 8 + 0.5) % 8;
    }

    public boolean isWaxing() {
        return getPhase() < 0.5;
    }

    public int getNameResId() {
        return PHASE_NAMES[getPhaseIndex()];
    }

    public int getPhaseNameRes() {
        return getNameResId();
    }

    /** The lit share of the disc in percent. */
    public double getIllumination() {
        return (1 - Math.cos(2 * Math.PI * getPhase())) / 2 * 100;
    }

    /** The age as whole days, hours and minutes. */
    public int[] getAge() {
        int minutes = (int) Math.floor(age * 24 * 60);
        return new int[]{minutes / (24 * 60), minutes / 60 % 24, minutes % 60};
    }

    /** The distance from the place to the moon in kilometres. */
    public double getDistance() {
        return MoonPosition.compute().on(date).at(latitude, longitude).execute().getDistance();
    }

    /** The moon's apparent diameter in degrees. */
    public double getAngle() {
        return Math.toDegrees(2 * Math.atan(1737.4 / getDistance()));
    }

    public static final int[] ZODIAC_NAMES = {R.string.zodiac_aries, R.string.zodiac_taurus, R.string.zodiac_gemini,
            R.string.zodiac_cancer, R.string.zodiac_leo, R.string.zodiac_virgo, R.string.zodiac_libra,
            R.string.zodiac_scorpio, R.string.zodiac_sagittarius, R.string.zodiac_capricorn, R.string.zodiac_aquarius,
            R.string.zodiac_pisces};

    /** The name of the zodiac sign the moon stands in. */
    public int getZodiacRes() {
        return ZODIAC_NAMES[new AstroCalculator(date, 0).getZodiacSign().ordinal()];
    }

    /** The value with the given number of decimals. */
    public static String formatValue(double value, int decimals) {
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }

    public String getRise() {
        return getRiseTime();
    }

    public String getSet() {
        return getSetTime();
    }

    public String getRiseTime() {
        return lagged(true);
    }

    public String getSetTime() {
        return lagged(false);
    }

    /** The sun's rise or set shifted by the moon's age, as HH:mm in the date's zone; "--" without one. */
    public final String lagged(boolean rise) {
        TimeZone tz = date.getTimeZone();
        SolarCalculator.Location location = new SolarCalculator.Location(String.valueOf(latitude), String.valueOf(longitude));
        SolarCalculator solar = new SolarCalculator(location, tz);
        Calendar sun = rise ? solar.getSunrise(date) : solar.getSunset(date);
        if (sun == null) {
            return "--";
        }
        sun.add(Calendar.MINUTE, (int) Math.round(getPhase() * 24 * 60));
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        format.setTimeZone(tz);
        return format.format(sun.getTime());
    }
}
