package unnamed;

import common.AdvertisementData;

/**
 * An advertisement loaded for a page by {@link PageAdLoader}.
 */
public class AdvertData extends AdvertisementData {
}
