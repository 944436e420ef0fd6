package common;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import java.util.List;

import bz.zaa.weather.bean.CityBean;
import bz.zaa.weather.bean.SearchCity;
import bz.zaa.weather.ui.activity.vm.CityManagerViewModel;
import bz.zaa.weather.ui.activity.vm.SearchCityCoroutine;

/**
 * Looks up cities by name on the city search service chosen in the settings (the Kotlin part's
 * {@link SearchCityCoroutine}).
 */
public class CityQuery {

    /**
     * The search service's answer for the name as a {@link SearchCity} in JSON, or null when the
     * service did not answer. Runs on the calling thread.
     */
    public static String queryCities(String name, Context context) {
        final Object[] found = new Object[1];
        // The search posts its cities to the view model; they are taken here as they are posted.
        CityManagerViewModel model = new CityManagerViewModel(new MutableLiveData<List<CityBean>>() {
            @Override
            public void postValue(List<CityBean> cities) {
                found[0] = cities;
            }
        });
        new SearchCityCoroutine(name, model).execute();
        return found[0] == null ? null : new Gson().toJson(new SearchCity((List<CityBean>) found[0]));
    }
}
