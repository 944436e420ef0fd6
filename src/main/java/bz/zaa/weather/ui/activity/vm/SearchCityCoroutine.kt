/*
 * Searches for cities matching a keyword with the provider named in the stored preference, which
 * defaults to the FORECA key, and posts the matches to the view model's cityResults. Each provider
 * branch builds its own parameters, fetches text through NetClient, parses JSON or XML and maps
 * each usable entry into a CityBean whose id joins latitude and longitude with an underscore. A
 * branch yields a SearchCity on success, or null when the fetch returns null. Only the XML branch
 * also turns parse errors into null. Nothing is posted for a null result, so the previous value is
 * left unchanged.
 */
package bz.zaa.weather.ui.activity.vm

import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.SearchCity
import bz.zaa.weather.bean.WeatherProvider
import bz.zaa.weather.lib.net.NetClient
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.Secrets
import bz.zaa.weather.work.spiders.utils.TimeZoneLookup
import bz.zaa.weather.work.spiders.utils.UrlParams
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader
import java.util.HashMap
import java.util.Locale
import java.util.Random
import java.util.UUID
import kotlin.math.min

/**
 * Holds the search keyword and the view model that receives results; execute makes each request in
 * turn and returns only after posting.
 */
class SearchCityCoroutine(
    private val keyword: String,
    private val viewModel: CityManagerViewModel
) {
    fun execute() {
        // The preference holds a provider key; when it is unset the FORECA key is used, and a
        // value matching none of the five branches falls through to null.
        val searchKey = AppPrefs.getString("key_data_source_city_search", WeatherProvider.FORECA.providerKey!!)
        val cities = if (searchKey == WeatherProvider.ACCUWEATHER.providerKey) {
            // AccuWeather path: autocomplete returns only location keys, so each hit costs a
            // second request for the full location.
            val params = hashMapOf<String, Any>("q" to keyword)
            params += mapOf("language" to Locale.getDefault().language)
            params += ("apikey" to Secrets().getCityApiSecretAccuweather("bz.zaa.miweather8"))

            val response = NetClient.fetchText("https://api.accuweather.com/locations/v1/cities/autocomplete.json?${UrlParams.toQueryString(params)}", null, null, true)
            if (response != null) {
                val cityList = mutableListOf<CityBean>()
                // The autocomplete response must be a top-level JSON array; any other shape throws
                // a ClassCastException out of execute.
                val itemsJson = JSONTokener(response).nextValue() as JSONArray
                val count = itemsJson.length()
                for (i in 0 until count) {
                    val itemJson = itemsJson.getJSONObject(i)
                    val key = itemJson.getString("Key")

                    // A fresh parameter map is built for each hit, with details turned off because
                    // only name, country and coordinates are read.
                    val cityDetail = HashMap<String, Any>(mapOf("details" to "false"))
                    cityDetail += mapOf("language" to Locale.getDefault().language)
                    cityDetail += ("apikey" to Secrets().getCityApiSecretAccuweather("bz.zaa.miweather8"))

                    val cityResponse = NetClient.fetchText("https://api.accuweather.com/locations/v1/$key.json?${UrlParams.toQueryString(cityDetail)}", null, null, true)
                    // A null detail response skips only that hit, so the list can be shorter than
                    // the autocomplete result.
                    cityResponse?.let { JSONTokener(it).nextValue() as JSONObject }?.let { cityJson ->
                        val name = cityJson.getString("LocalizedName")
                        val info = cityJson.getJSONObject("Country")
                        val countryCode = info.getString("ID")
                        val countryName = info.getString("LocalizedName")

                        val geoPosition = cityJson.getJSONObject("GeoPosition")

                        // the shortened value is discarded; the full string is used below
                        val lat = geoPosition.getString("Latitude")
                        lat.substring(0, min(lat.length, lat.indexOf(".") + 9))

                        val lon = geoPosition.getString("Longitude")
                        lon.substring(0, min(lon.length, lon.indexOf(".") + 9))
                        // The id joins the raw strings: latitude "48.85" and longitude "2.35" give
                        // "48.85_2.35".
                        val cityId = "${lat}_$lon"

                        val timeZone = TimeZoneLookup.getTimeZone(lat.toDouble(), lon.toDouble())
                        // The localized name is passed twice, and the last argument is false for
                        // every search result.
                        val city = CityBean(cityId, name, name, countryCode, countryName, lat, lon, timeZone, false)
                        cityList += city
                    }
                }
                SearchCity(cityList)
            } else {
                null
            }
        } else if (searchKey == WeatherProvider.FORECA.providerKey) {
            // Foreca path: one request, with the keyword in the URL path rather than the query
            // string and only the language sent as a parameter.
            val params = hashMapOf<String, Any>()
            params += mapOf("lang" to Locale.getDefault().language)

            val response = NetClient.fetchText("https://api.foreca.net/locations/search/${keyword}.json?${UrlParams.toQueryString(params)}", null, null, true)

            if (response != null) {
                val cityList = mutableListOf<CityBean>()
                val itemsJson = JSONTokener(response).nextValue() as JSONObject
                // Despite its name this is the results array itself; its length bounds the loop.
                val count = itemsJson.getJSONArray("results")

                for (i in 0 until count.length()) {
                    val itemJson: JSONObject = count.getJSONObject(i)
                    val lat = itemJson.getString("lat")
                    val lon = itemJson.getString("lon")
                    val cityId = "${lat}_${lon}"

                    val name = itemJson.getString("name")
                    // A missing or empty admName falls back to the city name, so {"name":"Paris"}
                    // with no admName gives "Paris" for both.
                    val admName = itemJson.optString("admName", "").ifEmpty { name }
                    val countryCode = itemJson.getString("countryId")
                    // The country name is built locally from the code in the device language, so
                    // "FR" shows as "France" under an English locale.
                    val countryName = Locale("", countryCode).getDisplayCountry(Locale.getDefault())
                    // The time zone comes straight from the response, so no coordinate lookup is
                    // needed here.
                    val foccaTimeZone = itemJson.getString("timezone")

                    val city = CityBean(cityId, name, admName, countryCode, countryName, lat, lon, foccaTimeZone, false)
                    cityList += city
                }
                SearchCity(cityList)
            } else {
                null
            }

        } else if (searchKey == WeatherProvider.GISMETEO.providerKey) {
            val params = hashMapOf<String, Any>()
            // GISMETEO path: caps the list at ten, asks for coordinates and time zones, and
            // matches names by prefix.
            params += mapOf("search_all" to "1")
            params += mapOf("with_facts" to "0")
            params += mapOf("lat_lng" to "1")
            params += mapOf("count" to "10")
            params += mapOf("with_tzone" to "1")
            params += mapOf("lang" to Locale.getDefault().language)
            params += mapOf("startsWith" to "$keyword")

            val response =
                NetClient.fetchText("http://45e30b7f.services.gismeteo.ru/inform-service/YOUR_GISMETEO_API_KEY/cities/?${UrlParams.toQueryString(params)}", null, null, true)

            if (response != null) {
                val cityList = mutableListOf<CityBean>()
                try {
                    val parserFactory = XmlPullParserFactory.newInstance()
                    val parser = parserFactory.newPullParser()
                    parser.setInput(StringReader(response))
                    // Each event is checked and then advanced with next(), so the loop ends at
                    // END_DOCUMENT; only start tags named item produce cities.
                    while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                        if (parser.eventType == XmlPullParser.START_TAG) {
                            val itemsTag = parser.name

                            if (itemsTag == "item") {
                                val name = parser.getAttributeValue(null, "n")
                                val admName =
                                    parser.getAttributeValue(null, "district_name")
                                val countryName =
                                    parser.getAttributeValue(null, "country_name")
                                // The service returns only a display name, so every ISO country
                                // code is scanned for one whose default-locale name equals it; no
                                // match, such as a name in another language, leaves an empty code.
                                val countryCode =
                                    Locale.getISOCountries().find { Locale("", it).displayCountry == countryName }
                                        ?: ""
                                val lat = parser.getAttributeValue(null, "lat")
                                val lng = parser.getAttributeValue(null, "lng")

                                val cityId = "${lat}_${lng}"
                                // A missing lat attribute or non-numeric text throws here, and the
                                // catch below then drops the whole list, not just this item.
                                val timeZone = TimeZoneLookup.getTimeZone(lat.toDouble(), lng.toDouble())
                                val city = CityBean(
                                    cityId,
                                    name,
                                    admName,
                                    countryCode,
                                    countryName,
                                    lat,
                                    lng,
                                    timeZone,
                                    false
                                )
                                cityList += city

                            }
                        }
                        parser.next()
                    }
                    SearchCity(cityList)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }

        } else if (searchKey == WeatherProvider.OPENWEATHERMAP.providerKey) {
            val params = hashMapOf<String, Any>("q" to keyword)

            // A new random device id is sent with every search.
            val id = UUID.randomUUID()
            params += ("deviceid" to id)
            params += ("appid" to Secrets().getApiSecretOpenWeatherMap("bz.zaa.miweather8"))
            // Unlike the other branches, this one also passes the parameter map as the second
            // argument to fetchText.
            val response =
                NetClient.fetchText("https://app.owm.io/app/1.1/find?${UrlParams.toQueryString(params)}",
                    params)

            if (response != null) {
                val cityList = mutableListOf<CityBean>()
                val itemsJson = JSONTokener(response).nextValue() as JSONObject
                val items = itemsJson.getJSONArray("list")
                for (i in 0 until items.length()) {
                    var item = items.getJSONObject(i)
                    // Coordinates sit under the nested coord object, so item is pointed there only
                    // long enough to read them.
                    item = item.getJSONObject("coord")

                    // the shortened value is discarded; the full string is used below
                    val lat = item.getString("lat")
                    lat.substring(0, min(lat.length, lat.indexOf(".") + 9))

                    val lon = item.getString("lon")
                    lon.substring(0, min(lon.length, lon.indexOf(".") + 9))
                    val cityId = "${lat}_$lon"

                    // Back to the top-level list entry, where name and country live.
                    item = items.getJSONObject(i)
                    val name = item.getString("name")
                    val countryCode = item.getString("country")
                    val countryName = Locale("", countryCode).getDisplayCountry(Locale.getDefault())

                    val timeZone = TimeZoneLookup.getTimeZone(lat.toDouble(), lon.toDouble())
                    val owmCity = CityBean(cityId, name, name, countryCode, countryName, lat, lon, timeZone, false)
                    cityList += owmCity
                }
                SearchCity(cityList)
            } else {
                null
            }

        } else if (searchKey == WeatherProvider.TWC.providerKey) {
            val params = hashMapOf<String, Any>()
            params += "query" to keyword
            params += "locationType" to "city"
            params += "language" to Locale.getDefault().language
            params += "format" to "json"
            // nextInt(2) yields 0 or 1, so each search picks one of the two keys at random.
            params += "apiKey" to when(Random().nextInt(2)) {
                0 -> Secrets().getApiSecret2TheWeatherChannel("bz.zaa.miweather8")
                1 -> Secrets().getApiSecret1TheWeatherChannel("bz.zaa.miweather8")
                else -> Secrets().getApiSecret2TheWeatherChannel("bz.zaa.miweather8")
            }

            val headers = HashMap<String, String>()
            headers += "Accept-Encoding" to "gzip"
            // Only the url and headers are named; the other fetchText parameters keep their
            // defaults.
            val response = NetClient.fetchText(
                    url = "https://api.weather.com/v3/location/search?${UrlParams.toQueryString(params)}",
                    headers = headers)

            if (response != null) {
                val cityList = mutableListOf<CityBean>()
                val jsonObject = (JSONTokener(response).nextValue() as JSONObject).getJSONObject("location")

                // The response is column-oriented: entry i of each parallel array describes the
                // same city, so every array must be at least as long as the city array.
                val cities = jsonObject.getJSONArray("city")
                val countryCodes = jsonObject.getJSONArray("countryCode")
                val timeZones = jsonObject.getJSONArray("ianaTimeZone")
                val latitudes = jsonObject.getJSONArray("latitude")
                val longitudes = jsonObject.getJSONArray("longitude")

                for (i in 0 until cities.length()) {
                    cities.getString(i) ?: continue
                    // the shortened value is discarded; the full string is used below
                    val lat = latitudes.getString(i)
                    lat.substring(0, min(lat.length, lat.indexOf(".") + 9))
                    val lon = longitudes.getString(i)
                    lon.substring(0, min(lon.length, lon.indexOf(".") + 9))
                    val cityId = "${lat}_$lon"

                    val name = cities.getString(i)
                    // The city string is used for both name arguments.
                    val admName = cities.getString(i)
                    val countryCode = countryCodes.getString(i)
                    val countryName = Locale("", countryCode).getDisplayCountry(Locale.getDefault())
                    // The IANA time zone comes with the response, so no coordinate lookup is
                    // needed.
                    val timeZone = timeZones.getString(i)

                    val city = CityBean(cityId, name, admName, countryCode, countryName, lat, lon, timeZone, false)
                    cityList += city
                }
                SearchCity(cityList)
            } else {
                null
            }

        } else {
            // For an unrecognized provider key no request is made and nothing is posted.
            null
        }

        cities?.let {
            // Only the inner list is posted; an empty list from a search with no matches is still
            // posted and replaces the previous value.
            viewModel.cityResults.postValue(it.cities)
        }
    }
}
