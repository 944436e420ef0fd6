package bz.zaa.weather.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import bz.zaa.weather.bean.CityBean

/** The `city` table: the saved cities in the order they were stored. */
@Dao
interface CityDao {
    @get:Query("SELECT * FROM city ORDER BY rowid")
    val all: List<CityBean>

    @Query("SELECT * FROM city WHERE id = :id")
    fun getById(id: String): CityBean?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(city: CityBean)

    @Update
    fun update(city: CityBean)

    @Query("DELETE FROM city")
    fun deleteAll()
}
