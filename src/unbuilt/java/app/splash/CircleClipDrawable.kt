package app.splash

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable

class CircleClipDrawable(private val drawable: Drawable, private val size: Float) : Drawable() {
    /**
     * The circle is built around the origin with radius size / 2 (size 100 gives radius 50).
     * onBoundsChange builds it again around the bounds centre.
     */
    private val clipPath = Path().apply {
        addCircle(0f, 0f, size / 2f, Path.Direction.CW)
    }

    override fun draw(canvas: Canvas) {
        // Clip before delegating, so the wrapped drawable paints only inside the circle; the
        // canvas is restored after, so later drawing is not clipped.
        val saved = canvas.save()
        canvas.clipPath(clipPath)
        drawable.draw(canvas)
        canvas.restoreToCount(saved)
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return drawable.opacity
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        drawable.bounds = bounds
        clipPath.reset()
        clipPath.addCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2f, Path.Direction.CW)
    }
}
