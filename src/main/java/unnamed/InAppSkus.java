package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * The app's in-app products: ad removal and three donations, each of which turns ads off.
 */
public class InAppSkus {
    public static List<String> getAll() {
        return Arrays.asList("pro.caltalio.miweather8_inapp_adfree", "pro.caltalio.miweather8_inapp_donate_2",
                "pro.caltalio.miweather8_inapp_donate_5", "pro.caltalio.miweather8_inapp_donate_10");
    }
}
