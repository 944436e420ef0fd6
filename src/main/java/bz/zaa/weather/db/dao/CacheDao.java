/*
 * Reads, writes and removes cache rows. get returns the row matching the key, or null if none, and
 * insert overwrites a conflicting row instead of failing.
 */
package bz.zaa.weather.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import bz.zaa.weather.db.entity.CacheEntity;

/** The {@code cache} table: serialized values by key. */
@Dao
public interface CacheDao {
    @Query("SELECT * FROM cache WHERE `key` = :key")
    CacheEntity get(String key);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CacheEntity cache);

    @Delete
    void delete(CacheEntity cache);
}
