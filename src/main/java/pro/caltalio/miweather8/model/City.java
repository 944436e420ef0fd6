package pro.caltalio.miweather8.model;

import pro.caltalio.miweather8.structures.CityData;

/**
 * A saved or found city ({@link CityData}) with the language its name is in.
 */
public class City extends CityData {
    public String language;

    public City() {
    }

    /** The city's fields, with the language of its name. */
    public City(CityData city, String language) {
        this.useDetailedName = city.useDetailedName;
        this.name = city.name;
        this.province = city.province;
        this.code = city.code;
        this.cityKey = city.cityKey;
        this.weather = city.weather;
        this.integerValue = city.integerValue;
        this.cityIndex = city.cityIndex;
        this.latitude = city.latitude;
        this.longitude = city.longitude;
        this.type = city.type;
        this.timezone = city.timezone;
        this.updateTime = city.updateTime;
        this.language = language;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
