package app.weather.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import bz.zaa.weather.bean.CityBean;
import bz.zaa.weather.db.dao.CacheDao;
import bz.zaa.weather.db.dao.CityDao;
import bz.zaa.weather.db.dao.WeatherDao;
import bz.zaa.weather.db.dao.WeatherMiuiDao;
import bz.zaa.weather.db.entity.CacheEntity;
import bz.zaa.weather.db.entity.WeatherMiui;

/**
 * The Kotlin part's Room database: the cache, the saved cities and the MIUI weather rows.
 * Some screens read it on the main thread, so that is allowed.
 */
@Database(entities = {CacheEntity.class, CityBean.class, WeatherMiui.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static volatile AppDatabase instance;

    public abstract CacheDao cacheDao();

    public abstract CityDao cityDao();

    public abstract WeatherDao weatherDao();

    public abstract WeatherMiuiDao weatherMiuiDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // A file of its own: weather.db is the main screen's provider (providers.WeatherProvider).
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_weather.db")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
