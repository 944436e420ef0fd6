/*
 * Builds an AstroCalculator from a UTC start time and the count 14, asks it for eclipses, and
 * checks the first two in list order: their kind and type, plus the UTC hour of the second one's
 * date.
 */
package bz.zaa.weather.utils.astro;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class AstroCalculatorTest {

    @Test
    public void findsTheEclipsesOfSpring2024() {
        Calendar from = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar.set with these six fields leaves the milliseconds from the current time, so the
        // start is exact only to the second.
        from.set(2024, Calendar.JANUARY, 1, 0, 0, 0);
        List<AstroCalculator.EclipseInfo> eclipses = new AstroCalculator(from, 14).findEclipses();
        // Formatting only down to the hour, in UTC, lets the computed time differ by minutes
        // without failing the check.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        // 25 March 2024 penumbral lunar eclipse, 8 April 2024 total solar eclipse (about 18:17 UTC)
        assertEquals(2, eclipses.get(0).getKind());
        assertEquals(AstroCalculator.EclipseInfo.EclipseType.PENUMBRAL, eclipses.get(0).getType());
        assertEquals(1, eclipses.get(1).getKind());
        assertEquals(AstroCalculator.EclipseInfo.EclipseType.TOTAL, eclipses.get(1).getType());
        assertEquals("2024-04-08 18", df.format(eclipses.get(1).getDate()));
    }
}
