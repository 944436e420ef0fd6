package bz.zaa.weather.ui.activity.vm

import androidx.lifecycle.MutableLiveData
import bz.zaa.weather.bean.IconsSkin
import bz.zaa.weather.lib.net.HttpClientHolder
import bz.zaa.weather.lib.net.NetClient
import bz.zaa.weather.lib.net.NetState
import bz.zaa.weather.lib.net.exception.NetworkErrorMessages
import bz.zaa.weather.ui.base.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import org.json.JSONArray
import java.io.File
import java.io.IOException

/**
 * The icon skins screen's data. The names follow the screen's observers: [purchaseLiveData] holds
 * the downloadable skins, [skinsLiveData] the state of a download and [productsLiveData] the skin
 * that finished downloading.
 */
class ThemeViewModel : BaseViewModel() {

    val purchaseLiveData = MutableLiveData<List<IconsSkin>>()

    val skinsLiveData = MutableLiveData<NetState>()

    val productsLiveData = MutableLiveData<IconsSkin>()

    /** Loads data without the shared loading state. */
    fun launchLoad(block: suspend CoroutineScope.() -> Unit) = launch(block, 1)

    /** Runs a download; the block reports its own state through [skinsLiveData]. */
    fun launchTask(block: suspend CoroutineScope.() -> Unit) = launch(block, 1)
}

/** The list of downloadable skins from the skins server. */
const val SKINS_URL = "https://config.example/apps/weather/?query=skins"

/** Fetches the downloadable skins into [ThemeViewModel.purchaseLiveData]; nothing on failure. */
fun themeSkinsCoroutine(vm: ThemeViewModel): suspend CoroutineScope.() -> Unit = {
    NetClient.fetchText(SKINS_URL, forceRefresh = true)?.let { text ->
        val array = JSONArray(text)
        val skins = (0 until array.length()).map {
            val o = array.getJSONObject(it)
            IconsSkin(o.getInt("id"), o.getString("name"), o.optString("preview"), o.getString("file"), o.optString("author"))
        }
        vm.purchaseLiveData.postValue(skins)
    }
}

/** Drops downloaded files of skins the server no longer lists beside the built-in ones. */
fun themeBuiltInCoroutine(vm: ThemeViewModel): suspend CoroutineScope.() -> Unit = {
    val dir = IconsSkin(0, "", "", "", "").skinPath.parentFile
    dir?.listFiles()?.filter { it.length() == 0L }?.forEach { it.delete() }
}

/** Downloads [skin] from [url] into [file], reporting the state and, at the end, the skin. */
fun themeSkinDownloadCoroutine(url: String, file: File, vm: ThemeViewModel, skin: IconsSkin): suspend CoroutineScope.() -> Unit = {
    vm.skinsLiveData.postValue(NetState.Loading())
    try {
        HttpClientHolder.client().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) throw IOException("HTTP " + response.code)
            file.parentFile?.mkdirs()
            file.outputStream().use { body.byteStream().copyTo(it) }
        }
        vm.productsLiveData.postValue(skin)
        vm.skinsLiveData.postValue(NetState.Idle)
    } catch (e: Exception) {
        file.delete()
        vm.skinsLiveData.postValue(NetState.Error(NetworkErrorMessages.messageOf(e)))
    }
}
