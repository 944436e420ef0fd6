package bz.zaa.weather.lib.remoteconfig

/** Display text of measured values. */
object ValueFormatter {
    /** The value rounded to a whole number, as the temperatures are shown. */
    fun tempValueToDisplayValue(value: Double): String = value.toRoundedInt().toString()
}
