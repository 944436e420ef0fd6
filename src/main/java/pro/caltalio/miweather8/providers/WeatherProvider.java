/*
 * Serves weather, air-quality, alert, selected-city, station and config data to other components
 * through a content provider backed by one SQLite database. Each request URI is matched against a
 * static table of authority/path patterns to an integer code, and every operation switches on that
 * code to pick a table. Reads of the weather table are reshaped by buildWeatherCursor into a fixed
 * column layout that drops past days and fills display names. The oneTimeJob path skips the
 * database and builds a cursor from weather freshly loaded for a named city. Most writes notify
 * observer URIs after a row changes, so listeners re-query, and onCreate must have built the
 * database helper before any query or write runs.
 */
package pro.caltalio.miweather8.providers;

import common.CityStore;
import common.CityListLoader;
import common.AppUtils;
import common.AqiInfoUri;
import common.AlertFilterUri;
import common.AlertInfoUri;
import common.CityQuery;
import common.WeatherChangeUri;
import common.AllWeatherUri;
import common.RawDataUri;
import common.SelectedCityUri;
import common.WeatherUri;
import common.WeatherStationUri;
import common.WeatherDataLoader;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pro.caltalio.miweather8.structures.AQIData;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.WeatherData;

public class WeatherProvider extends ContentProvider {
    public static final String className = WeatherProvider.class.getName();

    /**
     * Maps content URIs to integer codes; a URI that matches no pattern yields NO_MATCH, which
     * falls to the default branch of each switch. A '*' matches exactly one path segment, so
     * 'daily_weather/abc' gives 2 while the bare 'daily_weather' gives 15.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The weather, daily, selected-city, raw and config paths sit under one authority and the
        // aqi and alert paths under the other, so 'weatherinfom8/aqi' matches code 16 while
        // 'weatherm8/aqi' matches nothing.
        URI_MATCHER.addURI("weatherm8", "weather", 1);
        URI_MATCHER.addURI("weatherm8", "daily_weather/*", 2);
        URI_MATCHER.addURI("weatherm8", "daily_weather", 15);
        URI_MATCHER.addURI("weatherm8", "selected_city", 7);
        URI_MATCHER.addURI("weatherinfom8", "aqi", 16);
        URI_MATCHER.addURI("weatherinfom8", "aqi/*", 17);
        URI_MATCHER.addURI("weatherinfom8", "alert", 18);
        URI_MATCHER.addURI("weatherinfom8", "alert/*", 19);
        URI_MATCHER.addURI("weatherm8", "raw", 20);
        URI_MATCHER.addURI("weatherm8", "all_weather", 21);
        URI_MATCHER.addURI("weatherm8", "weatherstation", 25);
        URI_MATCHER.addURI("weatherm8", "config", 29);
        URI_MATCHER.addURI("weatherm8", "alertfilter", 30);
        // Both the one- and two-segment forms share code 31; query reads the second path segment
        // as a city name and the optional third as a province filter.
        URI_MATCHER.addURI("weatherm8", "oneTimeJob/*", 31);
        URI_MATCHER.addURI("weatherm8", "oneTimeJob/*/*", 31);
        URI_MATCHER.addURI("weatherm8", "background", 36);
        URI_MATCHER.addURI("weatherm8", "weather", 37);
    }

    /**
     * Set in onCreate; every query, insert, delete and update opens the database through it.
     */
    public SQLiteOpenHelper dbHelper;

    /**
     * Column order of the cursor built by buildWeatherCursor; each added row is positional, so
     * adding or moving a name here needs the same change in that row array.
     */
    public String[] weatherColumns = {"publish_time", "city_id", "city_name"
            , "description", "temperature", "temperature_range", "aqilevel",
            "locale", "weather_type", "begins", "ends", "humidity",
            "sunrise", "sunset", "sunrise_h", "sunset_h",
            "sunrise_m", "sunset_m", "wind", "data1", "day", "ebbTide", "_id",
            "pressure", "pressures", "risingTide", "timestamp", "tmphighs", "tmplows",
            "water", "weathernamesfrom", "weathernamesto", "winds",
            "forecast_type", "temperature_unit",
            "uv_index", "precip_probability", "precip_amount", "elevation", "daytime"};

    /**
     * Owns the schema of weather.db: a fresh install runs onCreate, an older file is walked
     * forward step by step in onUpgrade, and a file with a higher version is rebuilt.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // A new version number needs a matching step in onUpgrade and the same schema in
            // onCreate, since fresh installs never run onUpgrade.
            super(context, "weather.db", null, 23);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Dropping first lets onDowngrade reuse this method to rebuild the schema from
            // scratch; all rows in these tables are lost when it does.
            db.execSQL("DROP TABLE IF EXISTS raw");
            db.execSQL("DROP TABLE IF EXISTS weather");
            db.execSQL("DROP TABLE IF EXISTS aqiinfo");
            db.execSQL("DROP TABLE IF EXISTS alertinfo");
            db.execSQL("DROP TABLE IF EXISTS selectedcity");
            db.execSQL("DROP TABLE IF EXISTS weatherappconfig");
            db.execSQL("DROP TABLE IF EXISTS alertfilter");
            db.execSQL("DROP TABLE IF EXISTS weatherstation");
            db.execSQL("CREATE TABLE raw (insert_time VARCHAR(50) , city_id VARCHAR(50) PRIMARY KEY , locale VARCHAR(50) , data1 TEXT )");
            // The weather table keys on (city_id, day), so each city has at most one row per day
            // index and a REPLACE insert for an existing pair overwrites it.
            db.execSQL("CREATE TABLE weather (publish_time VARCHAR(50) , city_id VARCHAR(50) , city_name VARCHAR(50) , description VARCHAR(50) , temperature INTEGER , temperature_range VARCHAR(50) , aqilevel VARCHAR(50) , locale VARCHAR(50) , weather_type INTEGER , begins VARCHAR(50) , ends VARCHAR(50) , humidity VARCHAR(50) , sunrise VARCHAR(50) , sunrise_h INTEGER , sunrise_m INTEGER , sunset_h INTEGER , sunset_m INTEGER , sunset VARCHAR(50) , wind VARCHAR(50) , data1 TEXT ," +
                    "day INTEGER , ebbTide VARCHAR(50) , _id VARCHAR(50) , pressure VARCHAR(50) , pressures VARCHAR(50) , risingTide VARCHAR(50) , timestamp VARCHAR(50) , tmphighs VARCHAR(50) , tmplows VARCHAR(50) , water VARCHAR(50) ,weathernamesfrom VARCHAR(50) , weathernamesto VARCHAR(50) , winds VARCHAR(50) , forecast_type VARCHAR(50) , uv_index VARCHAR(50) , precip_probability VARCHAR(50) , precip_amount VARCHAR(50) , elevation VARCHAR(50) , daytime VARCHAR(50) , primary key (city_id,day) )");
            db.execSQL("CREATE TABLE aqiinfo( _id VARCHAR(50) , city_id VARCHAR(50) PRIMARY KEY , city VARCHAR(50) , aqi VARCHAR(50) , pm25 VARCHAR(50) , pm10 VARCHAR(50) , so2 VARCHAR(50) , no2 VARCHAR(50) , pub_time VARCHAR(50) , src VARCHAR(50) , spot VARCHAR(50) , title TEXT , desc TEXT , co VARCHAR(50) , o3 VARCHAR(50) )");
            // Alerts are keyed on (city_id, pub_time, type), so one city can hold several alerts
            // published at the same time as long as their types differ.
            db.execSQL("CREATE TABLE alertinfo( _id VARCHAR(50) , city_id VARCHAR(50) , city VARCHAR(50) , alert VARCHAR(50) , pub_time VARCHAR(50) , level VARCHAR(50) , title VARCHAR(50) , detail TEXT , abnormal TEXT , holiday TEXT , type TEXT , reported INTEGER , seen INTEGER ,primary key (city_id,pub_time,type) )");
            // Selected cities key on (posID, flag); the position column sets the order
            // getFirstCityId reads them in.
            db.execSQL("CREATE TABLE selectedcity (posID VARCHAR(50) , flag INTEGER , position INTEGER ,name VARCHAR(50) ,longtitude VARCHAR(50) ,latitude VARCHAR(50) ,belongings VARCHAR(50) ,extra VARCHAR(50) ,timezoneOffset VARCHAR(50), elevation VARCHAR(50),locale VARCHAR(50) ,primary key (posID,flag) )");
            db.execSQL("CREATE TABLE weatherappconfig (locateswitch INTEGER , unit INTEGER  )");
            // Seeds the single config row, which update on code 29 modifies in place; insert has
            // no branch for this table.
            db.execSQL("insert into weatherappconfig values (1,1)");
            db.execSQL("CREATE TABLE alertfilter (cityid VARCHAR(50))");
            db.execSQL("CREATE TABLE weatherstation (station_id VARCHAR(50) PRIMARY KEY, wmo_id VARCHAR(50), latitude VARCHAR(50), longitude VARCHAR(50), elevation_m VARCHAR(50), site VARCHAR(50), country VARCHAR(50), site_type_metar VARCHAR(50), site_type_taf VARCHAR(50) )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs each version step after oldVersion up to newVersion in order: a file at 20
            // opened at 23 runs steps 21, 22 and 23, adding five weather columns and then dropping
            // and recreating alertinfo twice. Versions with no case, such as 15 and below, change
            // nothing.
            for (int ver = oldVersion + 1; ver <= newVersion; ver++) {
                switch (ver) {
                    case 16:
                        db.execSQL("ALTER TABLE weather ADD COLUMN sunrise_h INTEGER");
                        db.execSQL("ALTER TABLE weather ADD COLUMN sunrise_m INTEGER");
                        db.execSQL("ALTER TABLE weather ADD COLUMN sunset_h INTEGER");
                        db.execSQL("ALTER TABLE weather ADD COLUMN sunset_m INTEGER");
                        break;
                    case 17:
                        db.execSQL("ALTER TABLE selectedcity ADD COLUMN timezone VARCHAR(50)");
                        db.execSQL("ALTER TABLE selectedcity ADD COLUMN elevation VARCHAR(50)");
                        break;
                    case 18:
                        db.execSQL("ALTER TABLE selectedcity ADD COLUMN timezoneOffset VARCHAR(50)");
                        break;
                    case 19:
                        db.execSQL("DROP TABLE IF EXISTS weatherstation");
                        db.execSQL("CREATE TABLE weatherstation (station_id VARCHAR(50) PRIMARY KEY, wmo_id VARCHAR(50), latitude VARCHAR(50), longitude VARCHAR(50), elevation_m VARCHAR(50), site VARCHAR(50), country VARCHAR(50), site_type_metar VARCHAR(50), site_type_taf VARCHAR(50) )");
                        break;
                    case 20:
                        db.execSQL("DROP TABLE IF EXISTS aqiinfo");
                        db.execSQL("CREATE TABLE aqiinfo( _id VARCHAR(50) , city_id VARCHAR(50) PRIMARY KEY , city VARCHAR(50) , aqi VARCHAR(50) , pm25 VARCHAR(50) , pm10 VARCHAR(50) , so2 VARCHAR(50) , no2 VARCHAR(50) , pub_time VARCHAR(50) , src VARCHAR(50) , spot VARCHAR(50) , title TEXT , desc TEXT , co VARCHAR(50) , o3 VARCHAR(50) )");
                        break;
                    case 21:
                        db.execSQL("ALTER TABLE weather ADD COLUMN uv_index VARCHAR(50)");
                        db.execSQL("ALTER TABLE weather ADD COLUMN precip_probability VARCHAR(50)");
                        db.execSQL("ALTER TABLE weather ADD COLUMN precip_amount VARCHAR(50)");
                        db.execSQL("ALTER TABLE weather ADD COLUMN elevation VARCHAR(50)");
                        db.execSQL("ALTER TABLE weather ADD COLUMN daytime VARCHAR(50)");
                        break;
                    case 22:
                    case 23:
                        // Recreating alertinfo discards every stored alert, so each of steps 22
                        // and 23 leaves an empty table with the three-column key.
                        db.execSQL("DROP TABLE IF EXISTS alertinfo");
                        db.execSQL("CREATE TABLE alertinfo( _id VARCHAR(50) , city_id VARCHAR(50) , city VARCHAR(50) , alert VARCHAR(50) , pub_time VARCHAR(50) , level VARCHAR(50) , title VARCHAR(50) , detail TEXT , abnormal TEXT , holiday TEXT , type TEXT , reported INTEGER , seen INTEGER ,primary key (city_id,pub_time,type) )");
                        break;
                }
            }
        }

        /**
         * Rebuilds every table through onCreate when the file's version is above the helper's, so
         * all stored data is dropped.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db,int oldVersion,int newVersion) {
            onCreate(db);
        }
    }

    /**
     * Only builds the helper; SQLiteOpenHelper opens or creates the file on the first
     * getReadableDatabase or getWritableDatabase call, so no disk work happens here.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        dbHelper = new DatabaseHelper(context);
        return true;
    }


    /**
     * Weather codes 1, 2, 15, 21 and 37 return a reshaped cursor at once and ignore the caller's
     * projection and selection; code 31 returns a cursor built from loaded weather or null; the
     * rest fall through to a generic query on the chosen table with the caller's arguments.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case 1:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("weather");
                // The filter uses the first selected non-numeric city id; when none exists
                // getFirstCityId returns null and String.valueOf turns it into the text 'null',
                // which is then escaped and compared as a literal id.
                queryBuilder.appendWhere("city_id=");
                queryBuilder.appendWhereEscapeString(String.valueOf(getFirstCityId()));
                // day >= 0 keeps the day-0 row so buildWeatherCursor can take the realtime weather
                // type from it.
                queryBuilder.appendWhere(" and day >= 0");
                return buildWeatherCursor(queryBuilder.query(db, null, null, null, null, null, "day ASC"),
                        System.currentTimeMillis());
            case 2:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("weather");
                queryBuilder.appendWhere("city_id=");
                // Only the text before the first ':' is used, so 'daily_weather/abc:2' selects
                // city_id 'abc'.
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment().split(":")[0]);
                queryBuilder.appendWhere(" and day >= 0");
                return buildWeatherCursor(queryBuilder.query(db, null, null, null, null, null, "day ASC"),
                        System.currentTimeMillis());
            // Selected cities go through the generic query below, so callers choose columns,
            // filter and order.
            case 7:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("selectedcity");
                break;
            case 15:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("weather");
                // day > 0 leaves out every day-0 row, so buildWeatherCursor never substitutes a
                // realtime weather type for this code.
                queryBuilder.appendWhere("day > 0");
                return buildWeatherCursor(queryBuilder.query(db, null, null, null, null, null, "day ASC"),
                        System.currentTimeMillis());
            case 16:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("aqiinfo");
                break;
            case 17:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("aqiinfo");
                queryBuilder.appendWhere("city_id = ");
                // appendWhereEscapeString quotes the segment, so the city id is matched as a text
                // literal.
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            case 18:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("alertinfo");
                break;
            case 19:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("alertinfo");
                queryBuilder.appendWhere("city_id = ");
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            case 20:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("raw");
                break;
            case 21:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("weather");
                // Returns weather rows for all cities in the caller's sort order; the caller's
                // projection and selection are not applied.
                return buildWeatherCursor(queryBuilder.query(db, null, null, null, null, null, sortOrder),
                        System.currentTimeMillis());
            case 25:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("weatherstation");
                break;
            case 29:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("weatherappconfig");
                break;
            case 30:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("alertfilter");
                break;
            case 31:
                // Path segments are [oneTimeJob, name] or [oneTimeJob, name, province]; fewer than
                // two leads to the null return at the end.
                List<String> paths = uri.getPathSegments();
                if (paths != null && paths.size() > 1) {
                    String query = paths.get(1);
                    if(query == null) {
                        return null;
                    }
                    Context context = getContext();
                    // Cities are found by a name search and loaded in the app language; the loop
                    // below then requires an exact case-insensitive name match.
                    ArrayList<CityData> cityDatas = CityListLoader.loadCities(CityQuery.queryCities(query,context), AppUtils.getLanguage(context),
                            false);
                    if (cityDatas != null && !cityDatas.isEmpty()) {
                        String prov = "";
                        if(paths.size() > 2) {
                            prov = paths.get(2);
                        }
                        CityData cityData = null;
                        for (int i = 0; i < cityDatas.size(); i++) {
                            // A name match is stored in cityData before the province test, so a
                            // match skipped for its province is still the one used by the fallback
                            // below.
                            if (query.equalsIgnoreCase(cityDatas.get(i).getName())) {
                                cityData = cityDatas.get(i);
                                // The province filter is a substring test: prov 'Nor' accepts any
                                // province text containing 'Nor'.
                                if (!TextUtils.isEmpty(prov) && !cityDatas.get(i).getProvince().contains(prov)) {
                                    continue;
                                }
                                // Weather is loaded for the first match that passes the province
                                // filter; a null result ends the request with null.
                                WeatherData data = WeatherDataLoader.loadWeather(context, cityData);
                                if(data == null) return null;
                                RealtimeData r = data.getRealtime();
                                ForecastData f = data.getForecast();
                                AQIData aqi = data.getAqiData();
                                // Missing realtime or forecast data ends the request with null
                                // rather than an empty cursor.
                                if(r == null || f == null) {
                                    return null;
                                }
                                MatrixCursor m = new MatrixCursor(new String[]{"realtime_temp","realtime_desc","temp_high","temp_low","weather_type","day_num","pubtime","aqi"});
                                // Six rows are produced, one per forecast index 0 to 5; each
                                // repeats the realtime temperature, description and AQI, adds that
                                // index's high, low and weather type, and stores the index in
                                // day_num.
                                for (int vi = 0; vi < 6; vi++) {
                                    m.addRow(new Object[]{r.getTemperature(),
                                            WeatherData.getWeatherDescription(r.getWeatherType(),context,true),
                                            f.getHighTemp(vi), f.getLowTemp((vi)),
                                            f.getWeatherType(vi), vi, f.getPublishTime(),
                                            aqi == null ? "" : aqi.getAqi()});
                                }
                                // This MatrixCursor has no notification URI, so it does not
                                // refresh when stored data changes.
                                return m;
                            }
                        }
                        // No exact name match: the first result's weather is loaded, but no cursor is returned
                        if (cityData == null)
                            cityData = cityDatas.get(0);
                        if (cityData != null) {
                            WeatherData data = WeatherDataLoader.loadWeather(context, cityData);
                            if(data == null) return null;
                            data.getRealtime();
                            data.getForecast();
                            data.getAqiData();
                        }
                    }
                }
                // Reached when the path is too short, the search finds no city or no exact match
                // produces a cursor.
                return null;
            case 36:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("background");
                break;
            case 37:
                db = this.dbHelper.getReadableDatabase();
                queryBuilder.setTables("weather");
                queryBuilder.appendWhere("city_id=");
                queryBuilder.appendWhereEscapeString(String.valueOf(getFirstCityId()));
                queryBuilder.appendWhere(" and day >= 0");
                return buildWeatherCursor(queryBuilder.query(db, null, null, null, null, null, "day ASC"),
                        System.currentTimeMillis());
            default:
                db = null;
                break;
        }
        // Unmatched URIs leave db null and get null back instead of an exception, unlike insert,
        // delete and update.
        if (db == null)
            return null;
        // Generic tables honour the caller's projection, selection and sort order.
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs,
                null, null,
                sortOrder);
        // Registering the request URI lets the cursor refresh when a write notifies that same URI;
        // the reshaped weather cursors returned earlier get no such registration.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    // Returns the first selected city id that is not purely numeric, ordered by position
    public final String getFirstCityId() {
        SQLiteQueryBuilder cityQueryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        cityQueryBuilder.setTables("selectedcity");
        // Rows come in position order, so posIDs '101', '' and 'abc' in that order give 'abc':
        // '101' parses as an integer and is skipped, and the empty id is skipped too.
        Cursor temp = cityQueryBuilder.query(db, new String[]{"posID"}, null, null, null, null, "position");
        if(temp == null) return null;
        try {
            while(temp.moveToNext()) {
                String id = temp.getString(0);
                if(TextUtils.isEmpty(id)) continue;
                try {
                    Integer.parseInt(id);
                    continue;
                } catch (Exception e) {
                    return id;
                }
            }
        } finally {
            // The cursor is closed on every path, including the return from inside the loop.
            temp.close();
        }
        return null;
    }

    /**
     * Copies rows whose timestamp passes the day test into a MatrixCursor laid out by
     * weatherColumns, filling names, locale and unit from the context and blanking unused columns.
     * On success the source cursor is closed; on a row with an empty timestamp, forecast type or
     * weather type, or on any exception while reading, the new cursor is dropped and the source
     * cursor itself is returned, still open.
     */
    public final Cursor buildWeatherCursor(Cursor cursor, long now) {
        if(cursor == null) return null;
        // This stays null unless a day-0 row is read before the first row is added.
        Integer realtime_type = null;
        MatrixCursor newCursor = new MatrixCursor(weatherColumns);
        Context context = getContext();
        // Rows are read in the order of the source query, which is ascending day for every weather
        // code except 21.
        while (cursor.moveToNext()) {
            String cityid = cursor.getString(cursor.getColumnIndex("city_id"));
            String weatherType = cursor.getString(cursor.getColumnIndex("weather_type"));
            String timestampS = cursor.getString(cursor.getColumnIndex("timestamp")),
                    forecast_typeS = cursor.getString(cursor.getColumnIndex("forecast_type"));
            // A blank in any of these three fields means the row cannot be reshaped, so the whole
            // result falls back to the raw table columns.
            if (TextUtils.isEmpty(timestampS) || TextUtils.isEmpty(forecast_typeS) || TextUtils.isEmpty(weatherType)) {
                newCursor.close();
                return cursor;
            }
            try {
            // Parsing happens inside the try, so a non-numeric timestamp, type or forecast type
            // also falls back to the source cursor.
            long timestamp = Long.valueOf(timestampS);
                // With day 0 (type 3, stamped yesterday) and day 1 (type 7, stamped today), day 0
                // fails the day test below but still sets realtime_type to 3, so the first added
                // row is day 1 shown with type 3.
                if(cursor.getInt(cursor.getColumnIndex("day")) == 0) realtime_type = Integer.valueOf(weatherType);
            // A city id missing from the store gives an empty city_name rather than failing the
            // row.
            CityData city = CityStore.querySingleCity(context, cityid);
            int forecast_type = Integer.valueOf(forecast_typeS),
                    typei = Integer.valueOf(weatherType);
            // Only rows whose AppUtils.getDayIndex value is at least that of now are kept; earlier
            // rows are skipped without ending the loop.
            if (AppUtils.getDayIndex(timestamp) >= AppUtils.getDayIndex(now)) {
                // The first row shown uses the current (day 0) weather type
                if (newCursor.getCount() == 0 && realtime_type != null) typei = realtime_type;
                // Values are positional against weatherColumns: description comes from the
                // possibly substituted typei, both weathernamesfrom and weathernamesto come from
                // forecast_type, temperature_unit is '1' for Fahrenheit and '0' otherwise, and the
                // sunrise and sunset hour and minute columns are left empty.
                newCursor.addRow(new String[]{cursor.getString(cursor.getColumnIndex("publish_time")),
                        cityid,
                        city == null ? "" : city.getName(),
                        WeatherData.getWeatherName(typei, context),
                        cursor.getString(cursor.getColumnIndex("temperature")),
                        cursor.getString(cursor.getColumnIndex("temperature_range")),
                        cursor.getString(cursor.getColumnIndex("aqilevel")),
                        context.getResources().getConfiguration().locale.toString(),
                        typei+"",
                        "",
                        "",
                        cursor.getString(cursor.getColumnIndex("humidity")),
                        cursor.getString(cursor.getColumnIndex("sunrise")),
                        cursor.getString(cursor.getColumnIndex("sunset")),
                        "",
                        "",
                        "",
                        "",
                        cursor.getString(cursor.getColumnIndex("wind")),
                        "",
                        cursor.getString(cursor.getColumnIndex("day")),
                        "",
                        "",
                        cursor.getString(cursor.getColumnIndex("pressure")),
                        "",
                        "",
                        timestampS,
                        cursor.getString(cursor.getColumnIndex("tmphighs")),
                        cursor.getString(cursor.getColumnIndex("tmplows")),
                        cursor.getString(cursor.getColumnIndex("water")),
                        WeatherData.getWeatherName(forecast_type, context),
                        WeatherData.getWeatherName(forecast_type, context),
                        "",
                        cursor.getString(cursor.getColumnIndex("forecast_type")),
                        AppUtils.isFahrenheit(context)?"1":"0",
                        cursor.getString(cursor.getColumnIndex("uv_index")),
                        cursor.getString(cursor.getColumnIndex("precip_probability")),
                        cursor.getString(cursor.getColumnIndex("precip_amount")),
                        cursor.getString(cursor.getColumnIndex("elevation")),
                        cursor.getString(cursor.getColumnIndex("daytime"))});}}
            catch (Exception e) {
                // Only the new cursor is closed here, leaving the source open for the caller, who
                // then receives raw table rows.
                newCursor.close();
                return cursor;
            }
        }
        // The source is closed only after every row was handled; the caller owns the returned
        // MatrixCursor.
        cursor.close();
        return newCursor;
    }

    /**
     * Only codes 1, 37, 2, 7 and 25 have a MIME type; other matched paths and unknown URIs get
     * null.
     */
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 37:
                return "vnd.android.cursor.dir/weather_weather";
            case 2:
                return "vnd.android.cursor.item/weather_daily_weather";
            case 7:
                return "vnd.android.cursor.dir/weather_selected_city";
            case 25:
                return "vnd.android.cursor.dir/weather_weatherstation";
            default:
                return null;
        }
    }

    /**
     * Each code inserts into one table and returns that table's content URI with the new row id
     * appended; unknown codes throw. insertWithOnConflict returns -1 when the row is ignored or
     * the insert fails, which makes this method return null without notifying.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = URI_MATCHER.match(uri);
        Uri uri2 = null;
        switch (uriType) {
            case 7:
                // IGNORE keeps an existing city with the same (posID, flag) unchanged, so
                // re-adding a city returns null and sends no notification.
                long selectedCityRowID = this.dbHelper.getWritableDatabase().insertWithOnConflict("selectedcity", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (selectedCityRowID <= 0)
                    return null;
                uri2 = ContentUris.withAppendedId(SelectedCityUri.CONTENT_URI, selectedCityRowID);
                getContext().getContentResolver().notifyChange(SelectedCityUri.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(AllWeatherUri.CONTENT_URI, null);
                break;
            case 16:
                // REPLACE overwrites the row sharing the primary key, so a second AQI insert for
                // the same city_id leaves one row holding the new values.
                long aqiRowID = this.dbHelper.getWritableDatabase().insertWithOnConflict("aqiinfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (aqiRowID <= 0)
                    return null;
                uri2 = ContentUris.withAppendedId(AqiInfoUri.CONTENT_URI, aqiRowID);
                getContext().getContentResolver().notifyChange(AqiInfoUri.CONTENT_URI, null);
                break;
            case 18:
                long alertRowID = this.dbHelper.getWritableDatabase().insertWithOnConflict("alertinfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (alertRowID <= 0)
                    return null;
                uri2 = ContentUris.withAppendedId(AlertInfoUri.CONTENT_URI, alertRowID);
                getContext().getContentResolver().notifyChange(AlertInfoUri.CONTENT_URI, null);
                break;
            case 20:
                long rawDataRowID = this.dbHelper.getWritableDatabase().insertWithOnConflict("raw", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (rawDataRowID <= 0)
                    return null;

                uri2 = ContentUris.withAppendedId(RawDataUri.CONTENT_URI, rawDataRowID);
                // Raw-data observers are told per city: a row for city_id 'abc' notifies the raw
                // content URI with 'abc' appended, not the bare URI that delete notifies.
                getContext().getContentResolver().notifyChange(Uri.withAppendedPath(RawDataUri.CONTENT_URI ,
                        values.getAsString("city_id")), null);
                break;
            case 21:
                // A weather insert notifies three URIs, so observers of the weather list, of
                // change events and of the all-weather view each re-query.
                long weatherRowID = this.dbHelper.getWritableDatabase().insertWithOnConflict("weather", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (weatherRowID <= 0)
                    return null;
                uri2 = ContentUris.withAppendedId(WeatherUri.CONTENT_URI, weatherRowID);
                getContext().getContentResolver().notifyChange(WeatherUri.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(WeatherChangeUri.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(AllWeatherUri.CONTENT_URI, null);
                break;
            case 25:
                long stationID = this.dbHelper.getWritableDatabase().insertWithOnConflict("weatherstation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (stationID <= 0)
                    return null;
                uri2 = ContentUris.withAppendedId(WeatherStationUri.CONTENT_URI, stationID);
                getContext().getContentResolver().notifyChange(WeatherStationUri.CONTENT_URI, null);
                break;
            case 30:
                long alertFilterID = this.dbHelper.getWritableDatabase().insertWithOnConflict("alertfilter", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (alertFilterID <= 0)
                    return null;
                uri2 = ContentUris.withAppendedId(AlertFilterUri.CONTENT_URI, alertFilterID);
                getContext().getContentResolver().notifyChange(AlertFilterUri.CONTENT_URI, null);
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert that URL: " + uri);
        }
        return uri2;
    }

    /**
     * Deletes rows of the table for the code using the caller's selection, where a null selection
     * removes every row. Observers are notified only when at least one row was removed, and the
     * count is returned either way.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rawCount = 0;
        switch (URI_MATCHER.match(uri)) {
            case 7:
                rawCount = this.dbHelper.getWritableDatabase().delete("selectedcity", selection, selectionArgs);
                if (rawCount <= 0)
                    return rawCount;
                getContext().getContentResolver().notifyChange(SelectedCityUri.CONTENT_URI, null);
                // Removing a selected city also notifies the all-weather URI, as insert does for
                // this code.
                getContext().getContentResolver().notifyChange(AllWeatherUri.CONTENT_URI, null);
                break;
            case 16:
                rawCount = this.dbHelper.getWritableDatabase().delete("aqiinfo", selection, selectionArgs);
                if (rawCount <= 0)
                    return rawCount;
                getContext().getContentResolver().notifyChange(AqiInfoUri.CONTENT_URI, null);
                break;
            case 18:
                rawCount = this.dbHelper.getWritableDatabase().delete("alertinfo", selection, selectionArgs);
                if (rawCount <= 0)
                    return rawCount;
                getContext().getContentResolver().notifyChange(AlertInfoUri.CONTENT_URI, null);
                break;
            case 20:
                rawCount = this.dbHelper.getWritableDatabase().delete("raw", selection, selectionArgs);
                if (rawCount <= 0)
                    return rawCount;
                getContext().getContentResolver().notifyChange(RawDataUri.CONTENT_URI, null);
                break;
            case 21:
                rawCount = this.dbHelper.getWritableDatabase().delete("weather", selection, selectionArgs);
                if (rawCount <= 0)
                    return rawCount;
                getContext().getContentResolver().notifyChange(WeatherUri.CONTENT_URI, null);
                break;
            case 25:
                rawCount = this.dbHelper.getWritableDatabase().delete("weatherstation", selection, selectionArgs);
                if (rawCount <= 0)
                    return rawCount;
                getContext().getContentResolver().notifyChange(WeatherStationUri.CONTENT_URI, null);
                break;
            case 30:
                rawCount = this.dbHelper.getWritableDatabase().delete("alertfilter", selection, selectionArgs);
                if (rawCount <= 0)
                    return rawCount;
                getContext().getContentResolver().notifyChange(AlertFilterUri.CONTENT_URI, null);
                break;
            default:
                throw new UnsupportedOperationException("Cannot Del that URL: " + uri);
        }
        return rawCount;
    }

    /**
     * Updates rows of one table with the caller's values and selection; as in delete, notification
     * follows only a non-zero count, and unknown codes throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rawCount = 0;
        switch (URI_MATCHER.match(uri)) {
            case 7:
                rawCount = this.dbHelper.getWritableDatabase().update("selectedcity", values, selection, selectionArgs);
                if (rawCount <= 0)
                    return rawCount;
                getContext().getContentResolver().notifyChange(SelectedCityUri.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(AllWeatherUri.CONTENT_URI, null);
                // A selected-city update also notifies the weather-change URI, which insert and
                // delete on this code do not.
                getContext().getContentResolver().notifyChange(WeatherChangeUri.CONTENT_URI, null);
                break;
            case 18:
                rawCount = this.dbHelper.getWritableDatabase().update("alertinfo", values, selection, selectionArgs);
                if (rawCount <= 0)
                    return rawCount;
                getContext().getContentResolver().notifyChange(AlertInfoUri.CONTENT_URI, null);
                break;
            case 25:
                rawCount = this.dbHelper.getWritableDatabase().update("weatherstation", values, selection, selectionArgs);
                if (rawCount <= 0)
                    return rawCount;
                getContext().getContentResolver().notifyChange(WeatherStationUri.CONTENT_URI, null);
                break;
            case 29:
                // The config update returns its count without notifying any observer, including
                // when no row matched.
                rawCount = this.dbHelper.getWritableDatabase().update("weatherappconfig", values, selection, selectionArgs);
                break;
            case 30:
                rawCount = this.dbHelper.getWritableDatabase().update("alertfilter", values, selection, selectionArgs);
                if (rawCount <= 0)
                    return rawCount;
                getContext().getContentResolver().notifyChange(AlertFilterUri.CONTENT_URI, null);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update that URL: " + uri);
        }
        return rawCount;
    }
}
