/*
 * Holds billing constants in one place: a singleton instance, a contact string and the list of
 * in-app product ids, which two method names return.
 */
package bz.zaa.weather.billing;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class BillingConfig {

    @NotNull
    public static final BillingConfig INSTANCE = new BillingConfig();

    @NotNull
    public static final String CONTACT_ADDRESS = new String(new char[]{
            'c', 'o', 'n', 't', 'a', 'c', 't',
            '@', 'm', 'a', 'i', 'l',
            '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'
    });

    @NotNull
    public static final List<String> getProductIds() {
        // Builds the five ids anew on each call: the ad-free id first, then the donation ids in
        // rising order of their suffix number.
        return CollectionsKt.listOf(new String[]{
                "pro.caltalio.miweather8_inapp_adfree",
                "pro.caltalio.miweather8_inapp_donate_1",
                "pro.caltalio.miweather8_inapp_donate_2",
                "pro.caltalio.miweather8_inapp_donate_5",
                "pro.caltalio.miweather8_inapp_donate_10"
        });
    }

    /** The product ids under the name the home screens use. */
    @NotNull
    public static List<String> inAppSkus() {
        return getProductIds();
    }
}
