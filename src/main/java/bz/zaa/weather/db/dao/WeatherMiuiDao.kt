package bz.zaa.weather.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import bz.zaa.weather.db.entity.WeatherMiui

/** The `weather_miui` table: per city and day, what the MIUI weather export serves. */
@Dao
interface WeatherMiuiDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(weather: WeatherMiui)

    @Query("DELETE FROM weather_miui")
    fun deleteAll()
}
