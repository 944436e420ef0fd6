package bz.zaa.weather.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import bz.zaa.weather.bean.CityBean;

/** The {@code city} table: the saved cities in the order they were stored. */
@Dao
public interface CityDao {
    @Query("SELECT * FROM city ORDER BY rowid")
    List<CityBean> getAll();

    @Query("SELECT * FROM city WHERE id = :id")
    CityBean getById(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CityBean city);

    @Update
    void update(CityBean city);

    @Query("DELETE FROM city")
    void deleteAll();
}
