/*
 * Finds solar and lunar eclipses after a start instant, and gives the moon's age and zodiac sign
 * at that instant. The start is turned into a Julian day once. findEclipses walks the lunation
 * index from the last mean new moon in half steps. For each phase, eclipseAt computes the time
 * and, when the moon is near enough to a node, the eclipse type.
 */
package bz.zaa.weather.utils.astro

import java.util.Calendar
import java.util.Date
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Eclipse search from a date (Meeus, Astronomical Algorithms, ch. 54): the next [lunations]
 * new and full moons from [calendar] (now when null) are checked for solar and lunar eclipses.
 */
class AstroCalculator(calendar: Calendar?, private val lunations: Int) {

    /**
     * A null calendar means the moment of construction. The start is fixed then, so every later
     * call to findEclipses searches from the same instant.
     */
    private val start: Date = (calendar ?: Calendar.getInstance()).time

    /** The Julian day of the start date. */
    val julianDay: Double = julianDay(start)

    /** Days since the last (mean) new moon. */
    val moonAge: Double = ((julianDay - 2451550.09766) % 29.530588861 + 29.530588861) % 29.530588861

    /** The sign of the zodiac the moon stands in (tropical, low-precision ecliptic longitude). */
    val zodiacSign: ZodiacSign
        get() {
            val d = julianDay - 2451545.0
            val lon = 218.316 + 13.176396 * d + 6.289 * sin(rad(134.963 + 13.064993 * d))
            // Brings the longitude into 0 to 360 even when it is negative; each 30 degrees is then
            // one sign in enum order. For example, -10 becomes 350, index 11, PISCES.
            return ZodiacSign.values()[(((lon % 360.0) + 360.0) % 360.0 / 30.0).toInt()]
        }

    val sunSign: ZodiacSign get() = zodiacSign

    enum class ZodiacSign { ARIES, TAURUS, GEMINI, CANCER, LEO, VIRGO, LIBRA, SCORPIO, SAGITTARIUS, CAPRICORN, AQUARIUS, PISCES }

    /** One eclipse: [kind] 1 solar, 2 lunar; [date] the time of greatest eclipse. */
    class EclipseInfo(val kind: Int, val date: Date?, val type: EclipseType) {
        val status: Int get() = kind
        val maxTime: Date? get() = date

        enum class EclipseType { TOTAL, PARTIAL, ANNULAR, PENUMBRAL }
    }

    /** The eclipses of the coming lunations, in time order. */
    fun findEclipses(): List<EclipseInfo> {
        val list = ArrayList<EclipseInfo>()
        // Index of the last mean new moon at or before the start; floor also rounds down for
        // earlier dates. The first phases checked can therefore lie before the start and are
        // dropped below.
        val k0 = floor((julianDay(start) - 2451550.09766) / 29.530588861)
        // Two phases per lunation: with lunations 12, the indices k0, k0+0.5, up to k0+11.5 are
        // checked, 24 in all.
        for (i in 0 until lunations * 2) {
            // eclipseAt always sets date, so the assertion holds. The list stays in time order
            // because k only grows.
            eclipseAt(k0 + i * 0.5)?.takeIf { !it.date!!.before(start) }?.let { list.add(it) }
        }
        return list
    }

    fun calculateEclipses(): List<EclipseInfo> = findEclipses()

    private fun eclipseAt(k: Double): EclipseInfo? {
        // A whole k is a new moon, where a solar eclipse is possible; a half k is a full moon,
        // where a lunar eclipse is possible.
        val solar = k == floor(k)
        val t = k / 1236.85
        val f = rad(160.7108 + 390.67050284 * k - 0.0016118 * t * t - 0.00000227 * t * t * t)
        // Far from the node, with |sin F| above 0.36, no eclipse can happen, so the remaining
        // terms are skipped.
        if (abs(sin(f)) > 0.36) return null
        val jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t * t
        val m = rad(2.5534 + 29.10535670 * k - 0.0000014 * t * t)
        val mp = rad(201.5643 + 385.81693528 * k + 0.0107582 * t * t + 0.00001238 * t * t * t)
        val om = rad(124.7746 - 1.56375588 * k + 0.0020672 * t * t)
        val e = 1 - 0.002516 * t - 0.0000074 * t * t
        val f1 = f - rad(0.02665) * sin(om)
        val a1 = rad(299.77 + 0.107408 * k - 0.009173 * t * t)
        val corr = (if (solar) -0.4075 * sin(mp) + 0.1721 * e * sin(m) else -0.4065 * sin(mp) + 0.1727 * e * sin(m)) +
                0.0161 * sin(2 * mp) - 0.0097 * sin(2 * f1) + 0.0073 * e * sin(mp - m) - 0.0050 * e * sin(mp + m) -
                0.0023 * sin(mp - 2 * f1) + 0.0021 * e * sin(2 * m) + 0.0012 * sin(mp + 2 * f1) +
                0.0006 * e * sin(2 * mp + m) - 0.0004 * sin(3 * mp) - 0.0003 * e * sin(m + 2 * f1) +
                0.0003 * sin(a1) - 0.0002 * e * sin(m - 2 * f1) - 0.0002 * e * sin(2 * mp - m) - 0.0002 * sin(om)
        val p = 0.2070 * e * sin(m) + 0.0024 * e * sin(2 * m) - 0.0392 * sin(mp) + 0.0116 * sin(2 * mp) -
                0.0073 * e * sin(mp + m) + 0.0067 * e * sin(mp - m) + 0.0118 * sin(2 * f1)
        val q = 5.2207 - 0.0048 * e * cos(m) + 0.0020 * e * cos(2 * m) - 0.3299 * cos(mp) -
                0.0060 * e * cos(mp + m) + 0.0041 * e * cos(mp - m)
        val gamma = abs((p * cos(f1) + q * sin(f1)) * (1 - 0.0048 * abs(cos(f1))))
        val u = 0.0059 + 0.0046 * e * cos(m) - 0.0182 * cos(mp) + 0.0004 * cos(2 * mp) - 0.0005 * cos(m + mp)
        // Julian day minus the Julian day of the Unix epoch, times milliseconds per day, gives the
        // Date's millisecond value.
        val date = Date(((jde + corr - 2440587.5) * 86400000.0).toLong())
        val type = if (solar) {
            when {
                // The order of these tests decides the type: past the limit there is no eclipse,
                // then partial, then total, else annular.
                gamma > 1.5433 + u -> return null
                gamma > 0.9972 -> EclipseInfo.EclipseType.PARTIAL
                u < 0.00464 * sqrt(1 - gamma * gamma) -> EclipseInfo.EclipseType.TOTAL
                else -> EclipseInfo.EclipseType.ANNULAR
            }
        } else {
            // Umbral magnitude. With gamma 0.3 and u 0.02 it is (1.0128 - 0.02 - 0.3) / 0.545,
            // about 1.27, so the eclipse is TOTAL.
            val umbral = (1.0128 - u - gamma) / 0.5450
            when {
                (1.5573 + u - gamma) / 0.5450 <= 0 -> return null
                umbral >= 1 -> EclipseInfo.EclipseType.TOTAL
                umbral > 0 -> EclipseInfo.EclipseType.PARTIAL
                else -> EclipseInfo.EclipseType.PENUMBRAL
            }
        }
        return EclipseInfo(if (solar) 1 else 2, date, type)
    }

    companion object {
        /** The Gregorian calendar date of Julian day [jd]: year, month, day. */
        fun dateParts(jd: Double): IntArray {
            // A UTC calendar keeps the parts from shifting with the device's zone. MONTH is
            // 0-based, hence the plus one.
            val c = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
            c.timeInMillis = ((jd - 2440587.5) * 86400000.0).toLong()
            return intArrayOf(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
        }
    }

    /**
     * Reduces degrees modulo 360 before converting, which keeps the large arguments from high
     * lunation indices small.
     */
    private fun rad(deg: Double) = Math.toRadians(deg % 360.0)

    /**
     * Date(0) gives 2440587.5.
     */
    private fun julianDay(date: Date) = date.time / 86400000.0 + 2440587.5
}
