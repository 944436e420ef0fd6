/*
 * Holds one Room row per city and day in table weather_miui, and the same class is read and
 * written by Gson and implements java.io.Serializable. Every property is a mutable var with a
 * default, so Kotlin generates a no-argument constructor that Room and Gson can both use. Each
 * column name and JSON name is spelled out in its annotation, so renaming a Kotlin property leaves
 * the stored schema and the JSON format unchanged; changing an annotation changes them.
 */
package bz.zaa.weather.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The composite primary key (city_id, day) allows only one row for each day number of each city,
 * so a second insert with the same pair conflicts with the existing row. city_id and day also get
 * separate indexes. Some values, such as timestamp, wind_speed, precip_amount, sunrise and sunset,
 * are kept as text rather than numbers. Sunrise and sunset also have their hour and minute stored
 * in separate Int columns. As a data class, its equals and hashCode compare all 27 properties, not
 * just the key.
 */
@Entity(tableName = "weather_miui", primaryKeys = ["city_id", "day"])
data class WeatherMiui(
        @ColumnInfo(name = "city_id", index = true)
        @SerializedName("city_id")
        var city_id: String = "",

        @ColumnInfo(name = "city_name")
        @SerializedName("city_name")
        var city_name: String = "",

        @ColumnInfo(name = "day", index = true)
        @SerializedName("day")
        var day: Int = 0,

        @ColumnInfo(name = "timestamp")
        @SerializedName("timestamp")
        var timestamp: String = "",

        @ColumnInfo(name = "weather_type")
        @SerializedName("weather_type")
        var weather_type: Int = 0,

        @ColumnInfo(name = "mi_weather_type")
        @SerializedName("mi_weather_type")
        var mi_weather_type: Int = 0,

        @ColumnInfo(name = "description")
        @SerializedName("description")
        var description: String = "",

        @ColumnInfo(name = "temperature")
        @SerializedName("temperature")
        var temperature: Int = 0,

        @ColumnInfo(name = "temperature_feel")
        @SerializedName("temperature_feel")
        var temperature_feel: Int = 0,

        @ColumnInfo(name = "temperature_min")
        @SerializedName("temperature_min")
        var temperature_min: Int = 0,

        @ColumnInfo(name = "temperature_max")
        @SerializedName("temperature_max")
        var temperature_max: Int = 0,

        @ColumnInfo(name = "wind_speed")
        @SerializedName("wind_speed")
        var wind_speed: String = "",

        @ColumnInfo(name = "wind_dir")
        @SerializedName("wind_dir")
        var wind_dir: String = "",

        @ColumnInfo(name = "wind")
        @SerializedName("wind")
        var wind: String = "",

        @ColumnInfo(name = "pressure")
        @SerializedName("pressure")
        var pressure: Int = 0,

        @ColumnInfo(name = "humidity")
        @SerializedName("humidity")
        var humidity: Int = 0,

        @ColumnInfo(name = "uv_index")
        @SerializedName("uv_index")
        var uv_index: Int = 0,

        @ColumnInfo(name = "aqi_index")
        @SerializedName("aqi_index")
        var aqi_index: Int = 0,

        @ColumnInfo(name = "kp_index")
        @SerializedName("kp_index")
        var kp_index: Int = 0,

        @ColumnInfo(name = "precip_probability")
        @SerializedName("precip_probability")
        var precip_probability: Int = 0,

        @ColumnInfo(name = "precip_amount")
        @SerializedName("precip_amount")
        var precip_amount: String = "",

        @ColumnInfo(name = "sunrise")
        @SerializedName("sunrise")
        var sunrise: String = "",

        @ColumnInfo(name = "sunrise_hours")
        @SerializedName("sunrise_hours")
        var sunrise_hours: Int = 0,

        @ColumnInfo(name = "sunrise_minutes")
        @SerializedName("sunrise_minutes")
        var sunrise_minutes: Int = 0,

        @ColumnInfo(name = "sunset")
        @SerializedName("sunset")
        var sunset: String = "",

        @ColumnInfo(name = "sunset_hours")
        @SerializedName("sunset_hours")
        var sunset_hours: Int = 0,

        @ColumnInfo(name = "sunset_minutes")
        @SerializedName("sunset_minutes")
        var sunset_minutes: Int = 0

) : Serializable
