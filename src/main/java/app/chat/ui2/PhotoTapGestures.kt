/*
 * Detects taps on the photo and hands them to TapGestureAction objects: a double tap goes to kind
 * 4 with the scale and offset states, and a single tap goes to kind 5 with onDismiss and scale.
 */
package app.chat.ui2

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import gesture.TapGestureAction

class PhotoTapGestures(
    val scale: MutableFloatState,
    val offset: MutableState<Offset>,
    val onDismiss: () -> Unit
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // detectTapGestures suspends until its pointer input is cancelled, which happens when the
        // key changes or the element leaves composition.
        scope.detectTapGestures(
            onDoubleTap = TapGestureAction(4, scale, offset),
            onTap = TapGestureAction(5, onDismiss, scale)
        )
    }
}
