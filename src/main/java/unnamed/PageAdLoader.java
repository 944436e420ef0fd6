package unnamed;

import android.app.Activity;

import java.util.List;

import com.appodeal.ads.Appodeal;

import pro.caltalio.miweather8.view.WeatherScrollView;

/**
 * Loads the native ad of a weather page; the listener gets it, or null when there is none.
 */
public class PageAdLoader {

    public interface AdListener {
        void onAdLoaded(AdvertData adData, WeatherScrollView page);
    }

    public static void load(Activity activity, AdListener listener, int screenWidth, int screenHeight, String language, WeatherScrollView page) {
        List<Object> ads = Appodeal.getNativeAds(1);
        listener.onAdLoaded(ads.isEmpty() || !(ads.get(0) instanceof AdvertData) ? null : (AdvertData) ads.get(0), page);
    }
}
