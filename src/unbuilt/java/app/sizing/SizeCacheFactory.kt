/*
 * Builds a square Size from the display's longer pixel edge. Two factories are equal when their
 * contexts are equal.
 */
package app.sizing

import android.content.Context

internal class SizeCacheFactory(val context:Context):SizeFactory {
	override fun equals(other:Any?):Boolean {
		if (this === other) return true
		return other is SizeCacheFactory && context == other.context
	}

	override fun hashCode():Int = context.hashCode()

	override suspend fun create():Size {
		val d = context.resources.displayMetrics
		// A 1080×2400 display gives 2400 by 2400.
		val max = maxOf(d.widthPixels, d.heightPixels)
		val dimension = PixelDimension(max)
		return Size(dimension, dimension)
	}
}
