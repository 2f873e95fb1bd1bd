/*
 * Pairs a width and height. EMPTY leaves both undefined.
 */
package app.sizing

import app.dimension.Dimension

internal data class Size(val width:Dimension, val height:Dimension) {
	companion object {
		@JvmField val EMPTY = Size(UndefinedDimension, UndefinedDimension)
	}
}
