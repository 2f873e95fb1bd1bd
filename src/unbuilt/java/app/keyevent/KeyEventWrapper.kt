package app.keyevent

import android.view.KeyEvent

/**
 * Wrapper around a native KeyEvent.
 */
data class KeyEventWrapper(
    val nativeKeyEvent: KeyEvent
) {
    override fun toString(): String {
        // Prints only the wrapped native event.
        return "KeyEvent(nativeKeyEvent=$nativeKeyEvent)"
    }
}
