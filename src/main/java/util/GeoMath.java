package util;

/**
 * Distances through {@link common.GeoMath}, latitude first.
 */
public class GeoMath {
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        return common.GeoMath.distance(lon1, lat1, lon2, lat2);
    }
}
