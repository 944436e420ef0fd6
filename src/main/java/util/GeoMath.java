package util;

/**
 * Distances through {@link common.GeoMath}.
 */
public class GeoMath {
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        return common.GeoMath.distance(lat1, lon1, lat2, lon2);
    }
}
