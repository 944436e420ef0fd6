package app.weather.lib.utils

import bz.zaa.weather.bean.RemoteMessage
import com.google.gson.reflect.TypeToken

/** Gson type of the stored remote messages. */
class RemoteMessageListType : TypeToken<List<RemoteMessage>>()
