package bz.zaa.weather.db.dao;

import androidx.room.Dao;

/** Weather rows are kept in the cache table; this DAO has no table of its own. */
@Dao
public interface WeatherDao {
}
