/*
 * Holds one weather station's name, id, latitude and longitude as strings; the constructor sets
 * all four and plain getters read them back, though the public fields can also be written
 * directly.
 */
package pro.caltalio.miweather8.structures;

/**
 * A weather station: name, code and position.
 */
public class WeatherStation {
    public String name;
    public String stationId;
    public String latitude;
    public String longitude;

    public WeatherStation(String name, String stationId, String latitude, String longitude) {
        this.name = name;
        this.stationId = stationId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getStationId() {
        return stationId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
