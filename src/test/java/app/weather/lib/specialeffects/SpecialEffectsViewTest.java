/*
 * Robolectric test of a SpecialEffectsView given weather type 18. It runs with native graphics so
 * that drawing produces real pixels. The view should build a LeveledRainDrawable and move its
 * drops as the main looper runs. It should also paint visible rain onto a bitmap, then drop and
 * stop the effect on pause.
 */
package app.weather.lib.specialeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialEffectsViewTest {

    @Test
    public void heavyRainFallsOverTheViewUntilPaused() {
        // The splash stores the visible height that the rain reads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("observer_visible_height", 1200).commit();
        SpecialEffectsView view = new SpecialEffectsView(RuntimeEnvironment.getApplication());
        view.onCreateOrResume();
        view.setWeatherType(18);
        // An exact 480x800 size and layout give the effect its bounds before drops are read or
        // drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);

        LeveledRainDrawable rain = (LeveledRainDrawable) view.getEffect();
        // Weather type 18 is expected to give 200 drops.
        assertEquals(200, rain.getDrops().size());
        float y = rain.getDrops().get(0).getY();
        // Running 100 ms of main-looper time should advance the animation, so the first drop's y
        // must change; the 0f delta accepts any change at all.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotEquals(y, rain.getDrops().get(0).getY(), 0f);

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int drawn = 0;
        // Samples every fourth row of every column, 480 * 200 = 96,000 pixels; more than 100
        // non-transparent ones counts as rain drawn.
        for (int x = 0; x < 480; x++) {
            for (int row = 0; row < 800; row += 4) {
                if (bitmap.getPixel(x, row) != 0) drawn++;
            }
        }
        assertTrue(drawn > 100);

        // Pausing must clear the view's effect and stop the drawable kept from before.
        view.onPause();
        assertNull(view.getEffect());
        assertFalse(rain.isRunning());
    }
}
