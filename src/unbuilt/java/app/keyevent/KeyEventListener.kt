/*
 * Forwards key events to two optional handlers, one from onPreKeyEvent and one from onKeyEvent.
 * The event is wrapped in a new KeyEventWrapper only when the matching handler is set. The
 * handler's boolean result is returned as is, and a missing handler yields false.
 */
package app.keyevent

import android.view.KeyEvent
import app.chat.filter.o_2

/**
 * Node that hands key events to its handlers
 * and reports whether they consumed them.
 */
class KeyEventListener : o_2(), KeyEventHandler {
    var preKeyHandler: ((KeyEventWrapper) -> Boolean)? = null
    var keyHandler: ((KeyEventWrapper) -> Boolean)? = null

    override fun onPreKeyEvent(keyEvent: KeyEvent): Boolean {
        val z: Boolean
        if (preKeyHandler != null) {
            val keyEventWrapper = KeyEventWrapper(keyEvent)
            // Copying the field into a local means the null check and the call use one value, even
            // if preKeyHandler is reassigned in between.
            val preKeyHandler = preKeyHandler
            z = preKeyHandler != null && (preKeyHandler as Function1<KeyEventWrapper, Boolean>).invoke(keyEventWrapper)
        } else {
            z = false
        }
        return z
    }

    override fun onKeyEvent(keyEvent: KeyEvent): Boolean {
        val z: Boolean
        if (keyHandler != null) {
            val keyEventWrapper = KeyEventWrapper(keyEvent)
            // As above, the local copy keeps the null check and the call on the same keyHandler
            // value.
            val keyHandler = keyHandler
            z = keyHandler != null && (keyHandler as Function1<KeyEventWrapper, Boolean>).invoke(keyEventWrapper)
        } else {
            z = false
        }
        return z
    }
}
