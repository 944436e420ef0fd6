/*
 * Room row in table cache that stores a nullable byte payload under a caller-chosen string key,
 * with a Long deadline.
 */
package bz.zaa.weather.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "cache")
class CacheEntity {

    /**
     * Because autoGenerate is false, callers must set key themselves; the empty default is not a
     * usable unique key.
     */
    @PrimaryKey(autoGenerate = false)
    @SerializedName("key")
    @ColumnInfo(name = "key")
    var key: String = ""

    @SerializedName("deadline")
    @ColumnInfo(name = "deadline")
    var deadline: Long = 0

    @SerializedName("data")
    @ColumnInfo(name = "data")
    var data: ByteArray? = null

}
