/*
 * Shows today's moon phase and a list of phases for upcoming days. bindViews looks up the views,
 * then updatePhaseInfo builds a MoonPhase for now and writes its name, illumination, age,
 * distance, angle and zodiac. It also walks back one day at a time to find when the current phase
 * began. Finally the list adapter receives MoonPhase entries for the following days, and moonView
 * must be bound before updatePhaseInfo because it receives the phase value.
 */
package pro.caltalio.miweather8;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import pro.caltalio.miweather8.moonphase.MoonDayAdapter;
import pro.caltalio.miweather8.moonphase.MoonPhase;
import pro.caltalio.miweather8.moonphase.MoonView;
import pro.caltalio.miweather8.ui.BaseActivity;

/**
 * Shows icon of moon, their name and parameters
 */
public class ActivityMoonPhases extends BaseActivity {

    private TextView ageText;
    private TextView dateText;
    private TextView moonName;
    private TextView zodiacText;
    private MoonView moonView;
    private TextView angleText;
    private TextView distanceText;
    private ListView moonList;
    private TextView illuminatedText;

    private void bindViews() {
        moonName = (TextView) findViewById(R.id.current_moon_name);
        illuminatedText = (TextView) findViewById(R.id.current_moon_illuminated);
        ageText = (TextView) findViewById(R.id.current_moon_age);
        dateText = (TextView) findViewById(R.id.current_moon_date);
        zodiacText = (TextView) findViewById(R.id.current_moon_zodiac);
        distanceText = (TextView) findViewById(R.id.current_moon_distance);
        angleText = (TextView) findViewById(R.id.current_moon_angle);
        moonList = (ListView) findViewById(R.id.moon_list);
        moonView = (MoonView) findViewById(R.id.current_moon_img);
        updatePhaseInfo();

        MoonDayAdapter moonDayAdapter = new MoonDayAdapter(this);
        moonDayAdapter.setDays(buildMoonDays());
        moonList.setAdapter(moonDayAdapter);
    }

    private void initExtras() {
    }

    private ArrayList buildMoonDays() {
        ArrayList days = new ArrayList();
        Calendar date = Calendar.getInstance();
        // The calendar advances before each entry is built, so the list starts tomorrow and covers
        // the next 31 days.
        for (int i = 0; i < 31; i++) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            days.add(new MoonPhase(date));
        }
        return days;
    }

    private void updatePhaseInfo() {
        // now is reused by the backward scan below, so it is changed only after the displayed
        // values have been read from it.
        Calendar now = Calendar.getInstance();
        DateFormatSymbols symbols = new DateFormatSymbols();
        MoonPhase today = new MoonPhase(now);
        double phase = today.getPhase();
        int cycle = today.getPhaseIndex();
        moonView.setPhase(phase);
        moonName.setText(getString(today.getPhaseNameRes()));
        illuminatedText.setText(getString(R.string.moon_illuminated,
                MoonPhase.formatValue(today.getIllumination(), 1)));
        // The first three values of getAge are formatted, in order, into the moon_age string.
        ageText.setText(getString(R.string.moon_age, today.getAge()[0], today.getAge()[1],
                today.getAge()[2]));
        distanceText.setText(getString(R.string.moon_distanse,
                MoonPhase.formatValue(today.getDistance(), 2)));
        angleText.setText(getString(R.string.moon_angle, MoonPhase.formatValue(today.getAngle(), 2)));
        zodiacText.setText(getString(R.string.moon_zodiac, getString(today.getZodiacRes())));

        // Step back day by day to find when the current phase began
        boolean run = true;
        // Steps back until a day has a different phase index, then moves forward one day, so the
        // shown date is the first day of the current phase. If today and yesterday share a phase
        // but the day before does not, the result is yesterday. The loop has no bound and ends
        // only when the phase index changes.
        while (run) {
            now.add(Calendar.DAY_OF_MONTH, -1);
            MoonPhase date = new MoonPhase(now);
            if (date.getPhaseIndex() != cycle) {
                now.add(Calendar.DAY_OF_MONTH, 1);
                dateText.setText(getString(R.string.moon_since, now.get(Calendar.DAY_OF_MONTH),
                        symbols.getMonths()[now.get(Calendar.MONTH)]));
                run = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(
                getResources().getColor(R.color.main_activity_background_color));
        setContentView(R.layout.activity_moon_phases);
        bindViews();
        initExtras();
    }
}
