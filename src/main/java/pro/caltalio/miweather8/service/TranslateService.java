/*
 * Runs on an IntentService worker thread and updates stored cities whose saved language differs
 * from the current language preference. Each such city is fetched again through WeatherUrlBuilder
 * and WeatherParser in the new language. The first parsed city then replaces it in CityStore.
 */
package pro.caltalio.miweather8.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import pro.caltalio.miweather8.parser.WeatherParser;
import pro.caltalio.miweather8.request.WeatherUrlBuilder;
import pro.caltalio.miweather8.model.City;
import pro.caltalio.miweather8.util.CityStore;
import pro.caltalio.miweather8.util.Prefs;

public class TranslateService extends IntentService  {

	public TranslateService() {
		super("TranslateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = this.getApplicationContext();
		String lang = Prefs.getLanguage(context);
		
		ArrayList<City> cities = CityStore.getCities(context, null);
		if (cities != null) {
			for (City city : cities) {
				// Null cities and cities with no recorded language are left untouched.
				if (city == null || TextUtils.isEmpty(city.getLanguage())) {
					continue;
				}
				
				// only cities stored in another language are fetched again
				if (city.getLanguage().compareToIgnoreCase(lang) != 0) {
					
					String url = WeatherUrlBuilder.buildUrl(city, lang, context);
					ArrayList<City> res = WeatherParser.parseCities(url, lang);
					
					// An empty or failed parse keeps the old stored entry.
					if (res != null && !res.isEmpty()){
						CityStore.updateCity(context, res.get(0));
					}
				}
			}
		}

	}

}
