package app.weather.lib.utils

import bz.zaa.weather.bean.ChangelogMessage
import com.google.gson.reflect.TypeToken

/** Gson type of the stored changelog. */
class ChangelogType : TypeToken<ChangelogMessage>()
