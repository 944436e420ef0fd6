package bz.zaa.weather.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import bz.zaa.weather.db.entity.WeatherMiui;

/** The {@code weather_miui} table: per city and day, what the MIUI weather export serves. */
@Dao
public interface WeatherMiuiDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WeatherMiui weather);

    @Query("DELETE FROM weather_miui")
    void deleteAll();
}
