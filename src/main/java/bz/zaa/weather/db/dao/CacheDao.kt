package bz.zaa.weather.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import bz.zaa.weather.db.entity.CacheEntity

/** The `cache` table: serialized values by key. */
@Dao
interface CacheDao {
    @Query("SELECT * FROM cache WHERE `key` = :key")
    fun get(key: String): CacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(cache: CacheEntity)

    @Delete
    fun delete(cache: CacheEntity)
}
