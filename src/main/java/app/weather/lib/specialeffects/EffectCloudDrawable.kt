/*
 * Animates one cloud per supplied drawable, drifting from right to left across the bounds. Each
 * bounds change places the clouds at random and restarts a main-thread loop. Every 50 ms the loop
 * moves each cloud by its speed, respawns it past the right edge once its x goes below zero, and
 * redraws. start does nothing, and stop cancels the whole scope.
 */
package app.weather.lib.specialeffects

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import bz.zaa.weather.lib.specialeffects.entity.Cloud
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Random

class EffectCloudDrawable(
  private val cloudDrawables: Array<Drawable>,
) :
  Drawable(), Animatable {

  private val scope: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob() + Dispatchers.Main)
  }
  private val random = Random()

  /**
   * Base step in pixels per tick, so each cloud's speed falls in [1, 2).
   */
  private val speed = 1

  private var width = 0

  /**
   * Paired by index with cloudDrawables; rebuilt on each bounds change and changed in place by the
   * move loop.
   */
  private val clouds = mutableListOf<Cloud>()

  private var moveJob: Job? = null

  override fun draw(canvas: Canvas) {
    clouds.forEach { cloud ->
      val cloudDrawable = cloudDrawables[cloud.index]
      // A cloud's x is its right edge: with x = 300 and intrinsic width 120, the left edge is 180.
      cloudDrawable.setBounds(
        (cloud.x - cloudDrawable.intrinsicWidth).toInt(),
        cloud.y.toInt(),
        cloud.x.toInt(),
        (cloud.y + cloudDrawable.intrinsicHeight).toInt()
      )
      cloudDrawable.draw(canvas)
    }
  }

  override fun setAlpha(alpha: Int) {
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
  }

  override fun getOpacity(): Int {
    return PixelFormat.TRANSLUCENT
  }

  override fun onBoundsChange(bounds: Rect) {
    super.onBoundsChange(bounds)

    // Width must be at least 4, so that width * 0.3 truncates to a positive bound for nextInt.
    width = bounds.right - bounds.left
    clouds.clear()
    for (i in 0 until cloudDrawables.size) {
      // With width 1000, x falls in [0, 1000) and y in the top band [0, 300).
      clouds.add(
        Cloud(
          random.nextInt(width).toFloat(),
          random.nextInt((width * 0.3).toInt()).toFloat(),
          speed + speed * random.nextFloat(),
          i
        )
      )
    }

    // Moves every cloud to the left each 50 ms and respawns it on the right once it leaves the bounds
    moveJob?.cancel()
    // Cancelling the previous loop just above leaves only one loop changing the shared list.
    moveJob = scope.launch {
      if (!isActive) {
        return@launch
      }
      // Only the wait leaves the main thread, so cloud updates and invalidateSelf run on Main.
      withContext(Dispatchers.Default) {
        delay(50)
      }
      while (true) {
        clouds.forEach { cloud ->
          cloud.x -= cloud.speed
          val cloudDrawable = cloudDrawables[cloud.index]
          if (cloud.x < 0) {
            // The left edge lands exactly at width, just out of view: width 1000 and intrinsic 120
            // give x = 1120.
            cloud.x = width + cloudDrawable.intrinsicWidth.toFloat()
            cloud.y = random.nextInt((width * 0.3).toInt()).toFloat()
            cloud.speed = speed + speed * random.nextFloat()
          }
        }
        invalidateSelf()
        if (!isActive) {
          break
        }
        withContext(Dispatchers.Default) {
          delay(50)
        }
      }
    }
  }

  override fun start() {
  }

  override fun stop() {
    // This cancels the scope itself, so later bounds changes launch loops that are already
    // cancelled.
    scope.cancel()
  }

  override fun isRunning(): Boolean {
    return scope.isActive
  }
}
