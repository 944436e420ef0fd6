package bz.zaa.weather.lib.specialeffects.entity

/**
 * One falling drop or flake of an effect: x is its horizontal centre, y its bottom edge, speed the
 * pixels it falls per frame, drawableIndex the image it is drawn with and angle its turn (snow).
 */
class Particle(
    var x: Float,
    var y: Float,
    var speed: Int,
    var drawableIndex: Int
) {
    var angle = 0

    constructor(x: Int, y: Int, speed: Int, drawableIndex: Int) :
        this(x.toFloat(), y.toFloat(), speed, drawableIndex)
}
