package app.weather.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.db.dao.CacheDao
import bz.zaa.weather.db.dao.CityDao
import bz.zaa.weather.db.dao.WeatherDao
import bz.zaa.weather.db.dao.WeatherMiuiDao
import bz.zaa.weather.db.entity.CacheEntity
import bz.zaa.weather.db.entity.WeatherMiui

/**
 * The Kotlin part's Room database: the cache, the saved cities and the MIUI weather rows.
 * Some screens read it on the main thread, so that is allowed.
 */
@Database(entities = [CacheEntity::class, CityBean::class, WeatherMiui::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun cacheDao(): CacheDao

    abstract fun cityDao(): CityDao

    abstract fun weatherDao(): WeatherDao

    abstract fun weatherMiuiDao(): WeatherMiuiDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "weather.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build().also { instance = it }
        }
    }
}
