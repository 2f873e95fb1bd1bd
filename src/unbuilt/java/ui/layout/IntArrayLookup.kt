/*
 * Serves per-index sizes from a precomputed array in the size-function shape
 * intrinsicCrossAxisSize takes, ignoring the measurable and the last argument.
 */
package ui.layout

import androidx.compose.ui.layout.Measurable

class IntArrayLookup(private val values: IntArray, private val kind: Int) : (Measurable, Int, Int) -> Int {
    override fun invoke(measurable: Measurable, i: Int, j: Int): Int {
        return when (kind) {
            0 -> values[i]
            else -> values[i]
        }
    }
}
