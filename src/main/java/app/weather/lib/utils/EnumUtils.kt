package app.weather.lib.utils

/** The position of an enum constant, for the screens' `when` tables. */
object EnumUtils {
    fun ordinal(value: Enum<*>): Int = value.ordinal
}
