package pro.caltalio.miweather8.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.caltalio.miweather8.structures.CityData;
import stubs.StandInServer;
import unnamed.CityStore;
import unnamed.WidgetSettings;

/** A change of the language renames the saved cities through the city search. */
@RunWith(RobolectricTestRunner.class)
public class TranslateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void localeChangeRenamesACitySavedInAnotherLanguage() throws Exception {
        // The locale is set before the city is saved, so Wien is stored as a name in German.
        WidgetSettings.setLocale(app, "de");
        CityData vienna = new CityData();
        vienna.setName("Wien");
        vienna.setLocation("48.2082", "16.3738", false);
        CityStore.saveCity(app, vienna);
        WidgetSettings.setLocale(app, "en");

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Idling the main looper delivers the broadcast to its receivers before the started
        // services are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TranslateService.class.getName(), started.getComponent().getClassName());
        try (StandInServer server = new StandInServer(app)) {
            // The intent the receiver started is handed to the service, so any extras it carries
            // reach handleIntent.
            Robolectric.buildIntentService(TranslateService.class, started).create().handleIntent();
        }
        assertEquals("Vienna", CityStore.getCity(app, vienna.getCityId()).getName());
    }
}
