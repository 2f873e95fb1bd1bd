package app.chat.ui2

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Hands pinch and pan gestures to PhotoRefreshBlock.
class PhotoRefreshCollector(
    val photoFlow: MutableFloatState,
    val photoState: MutableState<Offset>
) : suspend (PointerInputScope) -> Unit {
    /**
     * Suspends while pointer input is active. Every pinch or pan event goes to PhotoRefreshBlock
     * along with the shared float and offset states.
     */
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTransformGestures(onGesture = PhotoRefreshBlock(photoFlow, photoState))
    }
}
