package bz.zaa.weather.bean

/** The data sources; [providerKey] is the value stored in the `key_data_source_*` preferences. */
enum class WeatherProvider(val providerKey: String?) {
    ACCUWEATHER("accuweather"),
    FORECA("foreca"),
    GISMETEO("gismeteo"),
    OPENWEATHERMAP("openweathermap"),
    TWC("twc"),
    AVIATION_WEATHER("aviationweather")
}
