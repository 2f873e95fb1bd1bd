/*
 * Records a measured placeable and its size into the shared MeasureCache. Kind 0 fills the first
 * slots and any other kind fills the last slots, which LineBreaker.measureLine later reads.
 */
package ui.layout

import androidx.compose.ui.layout.Placeable

class MeasureCaptureLambda(private val state: MeasureCache, private val measurer: ItemMeasurer, private val kind: Int) : (Placeable?) -> Unit {
    override fun invoke(placeable: Placeable?) {
        // A null placeable records zero for both dimensions.
        val nWidth = placeable?.j0() ?: 0
        val nHeight = placeable?.i0() ?: 0
        val packedSize = q.h_2(q.h_2.a(nWidth, nHeight))
        when (kind) {
            0 -> {
                state.firstSize = packedSize
                state.firstPlaceable = placeable
            }
            else -> {
                state.lastSize = packedSize
                state.lastPlaceable = placeable
            }
        }
    }
}
