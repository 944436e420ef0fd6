/*
 * Builds the animated background drawable for a weather condition. createDrawable asks AstroUtils
 * whether the condition is daytime and, through WeatherCodeMapper, which effect type its weather
 * code maps to. It then returns a new drawable for that type, built from the image resources it
 * needs. Day and night art differ only for types 0 to 3. Any effect type outside 0 to 12 yields
 * null, so callers must handle a missing background. The companion holds one shared Factory.
 */
package app.weather.lib.specialeffects

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.media.AppHelpers
import app.weather.lib.utils.AstroUtils
import app.weather.lib.utils.WeatherCodeMapper
import pro.caltalio.miweather8.R

class WeatherEffects {
    class Factory {

        // 某些天气代码所需 Backgrounds 的绘制可绘制的。
        fun createDrawable(context: Context, weatherCondition: Int): Drawable? {
            // Stays null when no branch below matches.
            var drawable: Drawable? = null

            // Computed for every condition, but read only by the branches for types 0 to 3.
            val isDay = AstroUtils.isDay(weatherCondition)
            // The mapped effect type, not the raw condition, selects the branch below.
            val effectType = WeatherCodeMapper.getEffectType(AstroUtils.getWeatherCode(weatherCondition))

            when (effectType) {
                0 -> {
                    drawable = if (isDay) {
                        // A SpinningDrawable starts animating here at construction, not when its
                        // bounds are set.
                        SpinningDrawable(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.sky_sun, null)
                        )
                    } else {
                        // At night, type 0 passes the moon image to NightSkyDrawable instead.
                        NightSkyDrawable(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.bg_clear_night_moon, null)
                        )
                    }
                }

                // Cloud types 1 to 3 each pick a different cloud image by day and by night. Only
                // type 1 at night passes two images.
                1 -> {
                    drawable = if (isDay) {
                        EffectCloudDrawable(
                            arrayOf(
                                AppHelpers.getDrawableOrThrow(context, R.drawable.cloud_2_100, null),
                            )
                        )
                    } else {
                        EffectCloudDrawable(
                            arrayOf(
                                AppHelpers.getDrawableOrThrow(context, R.drawable.cloud_2_20, null),
                                AppHelpers.getDrawableOrThrow(context, R.drawable.cloud_2n_45, null)
                            )
                        )
                    }
                }

                // Type 2 uses the cloud_3 images.
                2 -> {
                    drawable = if (isDay) {
                        EffectCloudDrawable(
                            arrayOf(
                                AppHelpers.getDrawableOrThrow(context, R.drawable.cloud_3_50, null),
                            )
                        )
                    } else {
                        EffectCloudDrawable(
                            arrayOf(
                                AppHelpers.getDrawableOrThrow(context, R.drawable.cloud_3_20, null),
                            )
                        )
                    }
                }

                // Type 3 uses the cloud_4 images.
                3 -> {
                    drawable = if (isDay) {
                        EffectCloudDrawable(
                            arrayOf(
                                AppHelpers.getDrawableOrThrow(context, R.drawable.cloud_4_30, null),
                            )
                        )
                    } else {
                        EffectCloudDrawable(
                            arrayOf(
                                AppHelpers.getDrawableOrThrow(context, R.drawable.cloud_4_20, null),
                            )
                        )
                    }
                }

                // Type 4 uses the same single cloud image by day and by night.
                4 -> {
                    drawable = EffectCloudDrawable(
                        arrayOf(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.cloud_5_20, null),
                        )
                    )
                }

                5 -> {
                    // Types 5, 6 and 7 pass levels 0, 1 and 2. Types 5 and 6 share raindrop sizes
                    // s to xl, while 7 shifts up to m to 2xl.
                    drawable = LeveledRainDrawable(
                        0,
                        arrayOf(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_s, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_m, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_l, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_xl, null)
                        )
                    )
                }

                6 -> {
                    drawable = LeveledRainDrawable(
                        1,
                        arrayOf(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_s, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_m, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_l, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_xl, null)
                        )
                    )
                }

                7 -> {
                    drawable = LeveledRainDrawable(
                        2,
                        arrayOf(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_m, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_l, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_xl, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_2xl, null)
                        )
                    )
                }

                8 -> {
                    // The four raindrop images are chosen per particle by random.nextInt(size).
                    // The last argument becomes the lightning image drawn during each flash. This
                    // gives 200 drops with speeds from 20 to 40.
                    drawable = RainThunderDrawable(
                        arrayOf(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_m, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_l, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_xl, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_2xl, null)
                        ), AppHelpers.getDrawableOrThrow(context, R.drawable.particles_thunder, null)
                    )
                }

                9 -> {
                    // Snow types 0, 1 and 2 give 200, 250 and 300 flakes with speed ranges 4, 6
                    // and 8. Effect type 11 is therefore the densest and fastest, with type 2
                    // speeds from 8 to 16.
                    drawable = SnowDrawable(
                        0,
                        arrayOf(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_01, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_02, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_03, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_04, null)
                        )
                    )
                }

                10 -> {
                    drawable = SnowDrawable(
                        1,
                        arrayOf(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_01, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_02, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_03, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_04, null)
                        )
                    )
                }

                11 -> {
                    drawable = SnowDrawable(
                        2,
                        arrayOf(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_01, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_02, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_03, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_04, null)
                        )
                    )
                }

                12 -> {
                    // Type 12 passes the raindrop set used by types 7 and 8, together with the
                    // four snow particle images.
                    drawable = DualRainDrawable(
                        arrayOf(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_m, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_l, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_xl, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.raindrop_2xl, null)
                        ),
                        arrayOf(
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_01, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_02, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_03, null),
                            AppHelpers.getDrawableOrThrow(context, R.drawable.particle_snow_04, null)
                        )
                    )
                }
            }
            // Each call returns a fresh instance, so no two calls share an animator or particle
            // list. The RainThunderDrawable and SnowDrawable returned here start moving only once
            // their bounds are set.
            return drawable
        }
    }

    companion object {
        /**
         * Factory has no fields, so this single instance can serve every call.
         */
        val DEFAULT_FACTORY = Factory()
    }
}
