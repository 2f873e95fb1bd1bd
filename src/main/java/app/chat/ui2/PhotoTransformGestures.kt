package app.chat.ui2

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Hands pinch and pan gestures to PhotoTransformAction.
class PhotoTransformGestures(
    val scale: MutableFloatState,
    val offset: MutableState<Offset>
) : suspend (PointerInputScope) -> Unit {
    /**
     * Suspends while pointer input is active. Every pinch or pan event goes to PhotoTransformAction
     * along with the shared float and offset states.
     */
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTransformGestures(onGesture = PhotoTransformAction(scale, offset))
    }
}
