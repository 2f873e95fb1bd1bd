package gesture

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Tap handlers of the photo preview. Kind 4 (double tap) toggles the zoom between 1x and 2.5x and
 * recentres at 1x; kind 5 (tap) dismisses the preview.
 */
class TapGestureAction(val kind: Int, val first: Any?, val second: Any?) : (Offset) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(position: Offset) {
        when (kind) {
            4 -> {
                val scale = first as MutableFloatState
                val offset = second as MutableState<Offset>
                if (scale.floatValue > 1f) {
                    scale.floatValue = 1f
                    offset.value = Offset.Zero
                } else {
                    scale.floatValue = 2.5f
                }
            }
            else -> (first as () -> Unit)()
        }
    }
}
