package bz.zaa.weather.bean

import java.io.Serializable

/** Planetary Kp index forecast, one entry per three-hour window. */
data class GeoMagnetic(val kpIndexList: List<KpIndex>) : Serializable
