package bz.zaa.weather.lib.specialeffects.entity

/**
 * One drifting cloud of EffectCloudDrawable: x is its right edge, y its top, speed the pixels it
 * moves left per tick and index the cloud image it is drawn with.
 */
class Cloud(
    var x: Float,
    var y: Float,
    var speed: Float,
    val index: Int
)
