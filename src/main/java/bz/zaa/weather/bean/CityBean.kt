package bz.zaa.weather.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/** A saved or found city; one row of the Room table `city`. Coordinates are kept as text. */
@Entity(tableName = "city")
data class CityBean(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String,
    @ColumnInfo(name = "name")
    var name: String,
    @ColumnInfo(name = "locality")
    var locality: String,
    @ColumnInfo(name = "country_code")
    var countryCode: String,
    @ColumnInfo(name = "country_name")
    var countryName: String,
    @ColumnInfo(name = "latitude")
    var latitude: String,
    @ColumnInfo(name = "longitude")
    var longitude: String,
    @ColumnInfo(name = "time_zone")
    var timeZone: String,
    @ColumnInfo(name = "is_gps")
    var isGPS: Boolean
) : Serializable
