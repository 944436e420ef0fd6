package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;

/**
 * The main screen's banner ads through the ad SDK; none are set up or shown once the user is
 * ad-free.
 */
public class AdManager {
    /** The ad network key; not part of these sources. */
    public static final String APP_KEY = "";

    public final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        if (!WidgetSettings.Billing.isAdFree(activity)) {
            Appodeal.initialize(activity, APP_KEY, Appodeal.BANNER_VIEW | Appodeal.NATIVE);
        }
    }

    /** Shows a banner in the container. */
    public void show(ViewGroup container) {
        if (container != null && !WidgetSettings.Billing.isAdFree(activity)) {
            Appodeal.setBannerViewId(container.getId());
            Appodeal.show(activity, Appodeal.BANNER_VIEW);
        }
    }

    public void disableAds() {
        Appodeal.hide(activity, Appodeal.BANNER_VIEW);
    }
}
