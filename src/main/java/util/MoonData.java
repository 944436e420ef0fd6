package util;

import java.util.Calendar;

/**
 * {@link common.MoonData} for the sun and moon card.
 */
public class MoonData extends common.MoonData {
    public MoonData(Calendar date, double latitude, double longitude) {
        super(date, latitude, longitude);
    }
}
