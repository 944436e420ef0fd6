/*
 * Keeps the saved cities and a key/value cache in the app database, behind one process-wide
 * WeatherCache instance. putCacheWithTtl turns a value into bytes with Java serialization and
 * stores it with a deadline in epoch seconds, where 0 means it never expires. getCache reads those
 * bytes back, unless the deadline has passed. saveCity puts a newly located GPS city at the head
 * of the city table by rewriting the whole table. CityRepository reads cities through the same
 * singleton.
 */
package app.weather.db

import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.db.dao.CacheDao
import bz.zaa.weather.db.dao.CityDao
import bz.zaa.weather.db.dao.WeatherDao
import bz.zaa.weather.db.dao.WeatherMiuiDao
import bz.zaa.weather.db.entity.CacheEntity
import app.weather.lib.utils.AppPrefs
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Locale
import java.util.concurrent.TimeUnit

class WeatherCache {

    /**
     * All four DAOs come from AppDatabase.getInstance and are looked up once, when the singleton
     * is built.
     */
    val cacheDao: CacheDao = AppDatabase.getInstance(WeatherApp.getContext()).cacheDao()
    val cityDao: CityDao = AppDatabase.getInstance(WeatherApp.getContext()).cityDao()
    val weatherDao: WeatherDao = AppDatabase.getInstance(WeatherApp.getContext()).weatherDao()
    val weatherMiuiDao: WeatherMiuiDao = AppDatabase.getInstance(WeatherApp.getContext()).weatherMiuiDao()

    // 新的定位城市放到列表首位，然后重写城市表
    fun saveCity(city: CityBean) {
        // A Locale with an empty language and only a country makes displayCountry return the
        // country's name in the default locale. For example, "FR" gives "France" on an English
        // device.
        val locale = Locale("", city.countryCode)
        city.countryName = locale.displayCountry
        if (city.isGPS) {
            if (getCity(city.id) != null) {
                cityDao.update(city)
            } else {
                cityDao.insert(city)
                // This list is read after the insert, so the filter drops the new row and add(0)
                // puts it first. Deleting and re-inserting every row is what moves the new city to
                // the head of the list.
                val cities = getCities().filter { it.id != city.id }.toMutableList()
                cities.add(0, city)
                cityDao.deleteAll()
                // Stored WeatherMiui rows are cleared along with the cities whenever a new GPS
                // city arrives.
                weatherMiuiDao.deleteAll()
                for (t in cities) {
                    cityDao.insert(t)
                }
            }
        } else {
            cityDao.insert(city)
        }
    }

    fun deleteCache(key: String) {
        // Only the key is set, so the delete matches the entry by key alone.
        val cache = CacheEntity()
        cache.key = key
        cacheDao.delete(cache)
    }

    fun <T> getCache(key: String, ignoreDeadline: Boolean): T? {
        // Returns null when the row or its data is missing, when the entry has expired, or when
        // reading the bytes throws.
        val cache = cacheDao.get(key)
        var value: T? = null
        if (cache != null && cache.data != null) {
            // A deadline of 0 means the entry never expires, and ignoreDeadline lets callers read
            // an expired entry anyway.
            if (cache.deadline == 0L || ignoreDeadline) {
                try {
                    val bis = ByteArrayInputStream(cache.data)
                    val ois = ObjectInputStream(bis)
                    value = ois.readObject() as T
                    ois.close()
                } catch (e: Exception) {
                }
            } else {
                // The test includes equality, so with deadline 500 and a current time of 500
                // seconds the method already returns null.
                if (cache.deadline <= System.currentTimeMillis() / 1000) {
                    return null
                }
                try {
                    val bis = ByteArrayInputStream(cache.data)
                    val ois = ObjectInputStream(bis)
                    value = ois.readObject() as T
                    ois.close()
                } catch (e: Exception) {
                }
            }
        }
        return value
    }

    fun getCities(): List<CityBean> {
        return cityDao.all
    }

    fun getCity(id: String): CityBean? {
        return cityDao.getById(id)
    }


    /**
     * 保存缓存,默认有效时间
     */
    fun <T> putCache(key: String, value: T) {
        // The minutes from AppPrefs become seconds: 30 gives 1800. If cacheMinutes returns 0, the
        // entry never expires.
        putCacheWithTtl(key, value, TimeUnit.MINUTES.toSeconds(AppPrefs.cacheMinutes()))
    }


    // ttl 以秒计，0 表示永不过期
    fun <T> putCacheWithTtl(key: String, value: T, ttl: Long) {
        val cache = CacheEntity()
        cache.key = key
        val bos = ByteArrayOutputStream()
        val oos = ObjectOutputStream(bos)
        // A value that isn't Serializable makes writeObject throw, and nothing here catches it.
        oos.writeObject(value)
        oos.flush()
        oos.close()
        cache.data = bos.toByteArray()
        if (ttl == 0L) {
            cache.deadline = 0
        } else {
            // For example, a current time of 1000 s and a ttl of 1800 give a deadline of 2800.
            cache.deadline = System.currentTimeMillis() / 1000 + ttl
        }
        cacheDao.insert(cache)
    }

    /** The saved cities, read from this cache's city table. */
    class CityRepository {
        /**
         * Each call goes through the WeatherCache singleton, and getAllCities returns the same
         * list.
         */
        fun getCities(): List<CityBean> = WeatherCache.getInstance().getCities()

        fun getAllCities(): List<CityBean> = getCities()

        companion object {
            private val repository = CityRepository()

            fun getInstance(): CityRepository = repository
        }
    }

    companion object {
        @Volatile
        private var _instance: WeatherCache? = null

        /**
         * The volatile field and the second null check inside synchronized mean that concurrent
         * first calls build only one instance.
         */
        fun getInstance(): WeatherCache = _instance ?: synchronized(this) {
            _instance ?: WeatherCache().also { _instance = it }
        }

        /**
         * Without this, the getter's JVM name getInstance would clash with the getInstance()
         * function above.
         */
        @get:JvmName("instance")
        val instance: WeatherCache
            get() = getInstance()
    }

}
