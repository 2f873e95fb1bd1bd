/*
 * Gives an input method the text around the cursor through EditorInfo extras:
 * setInitialSurroundingText orders the selection, picks a window of at most 2048 characters and
 * hands it to putSurroundingText, which writes the text, selection head and selection end. On SDK
 * 30 and up, EditorInfoApi30 takes over instead. Alongside sit a wait for the first unconsumed
 * press, an accent colour set taken from the theme, and callback and state-holder helpers that
 * share no state.
 */
package app.mapper

// Nothing calls these. The class and createStateHolder name types that are defined nowhere here
// (ScreenCallbacks, StateHolder); the others copy library code (EditorInfoCompat, pointer input,
// a colors call).

import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import app.flow.StateHolder
import app.flow.createContinuation
import app.input.EditorInfoApi30
import app.ui.ScreenCallbacks
import O.X1_2
import O.h3_2
import kotlin.math.min

/**
 * Empty onStart and onStop bodies let a subclass override only the callbacks it needs.
 */
abstract class AgentComposables : ScreenCallbacks {
    override fun onStart() {}

    override fun onStop() {}
}

/**
 * The holder is created first because it is passed into createContinuation, and the result is
 * stored in the holder's own nextStep before the holder is returned.
 */
fun createStateHolder(block: suspend StateHolder.() -> Unit): StateHolder {
    val holder = StateHolder()
    holder.nextStep = createContinuation(holder, holder, block)
    return holder
}

fun walkViewParents(connection: InputConnection?, info: EditorInfo, view: TextView) {
    if (connection != null && info.hintText == null) {
        var parent: ViewParent? = view.parent
        while (parent is View) {
            parent = parent.parent
        }
    }
}

fun setInitialSurroundingText(info: EditorInfo, sequence: CharSequence) {
    val sdk = Build.VERSION.SDK_INT
    if (sdk >= 30) {
        EditorInfoApi30.setInitialSurroundingText(info, sequence)
        return
    }
    if (sdk >= 30) {
        EditorInfoApi30.setInitialSurroundingText(info, sequence)
        return
    }
    // Orders the selection ends: initialSelStart 8 with initialSelEnd 3 gives selStart 3 and
    // selEnd 8.
    var selEnd = info.initialSelStart
    val otherEnd = info.initialSelEnd
    val selStart = if (selEnd > otherEnd) otherEnd else selEnd
    if (selEnd <= otherEnd) {
        selEnd = otherEnd
    }
    val length = sequence.length
    // A selection outside the text, such as a negative start or an end past the length, stores no
    // text and a 0..0 selection.
    if (selStart >= 0 && selEnd <= length) {
        val variation = info.inputType and 0xfff
        // Password inputs never expose their surrounding text.
        if (variation != 129 && variation != 225 && variation != 18) {
            if (length <= 2048) {
                putSurroundingText(info, sequence, selStart, selEnd)
                return
            }
            // Worked case: a length of 5000 and a selection of 3000..3010 keep the 10-character
            // selection and give a budget of 2038. Then after = min(1990, 2038 - 1630) = 408,
            // before = 1630 and start = 1370, so the window 1370..3418 is exactly 2048 characters
            // with the selection at 1630..1640. A selection over 1024 characters is kept as 0, and
            // the text before and after it is joined instead.
            val selLength = selEnd - selStart
            val keptSelection = if (selLength > 1024) 0 else selLength
            val afterLength = sequence.length - selEnd
            val budget = 2048 - keptSelection
            var after = min(afterLength, budget - min(selStart, (budget * 0.8).toInt()))
            var before = min(selStart, budget - after)
            var start = selStart - before
            // Avoid cutting a surrogate pair in half.
            if (Character.isLowSurrogate(sequence[start])) {
                start++
                before--
            }
            if (Character.isHighSurrogate(sequence[selEnd + after - 1])) {
                after--
            }
            val newSelEnd = before + keptSelection
            val total = newSelEnd + after
            putSurroundingText(
                info,
                if (keptSelection != selLength) {
                    TextUtils.concat(
                        sequence.subSequence(start, start + before),
                        sequence.subSequence(selEnd, after + selEnd)
                    )
                } else {
                    sequence.subSequence(start, total + start)
                },
                before,
                newSelEnd
            )
            return
        }
        putSurroundingText(info, null, 0, 0)
        return
    }
    putSurroundingText(info, null, 0, 0)
}

/**
 * Creates the extras bundle when the EditorInfo has none, then writes all three keys on every
 * call, so a null text with 0,0 replaces any surrounding text put there earlier.
 */
fun putSurroundingText(info: EditorInfo, sequence: CharSequence?, head: Int, end: Int) {
    if (info.extras == null) {
        info.extras = Bundle()
    }
    val builder = if (sequence != null) SpannableStringBuilder(sequence) else null
    info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder)
    info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", head)
    info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", end)
}

// Waits for an event in which every pointer has just gone down unconsumed.
suspend fun AwaitPointerEventScope.awaitFirstPress(): PointerInputChange {
    // Events that fail either check are skipped, and the loop waits for the next one; when several
    // pointers go down together, only the first change is returned.
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        if ((event.b and 0x42) != 0 &&
            event.changes.all { !it.isConsumed && !it.previousPressed && it.pressed }
        ) {
            return event.changes[0]
        }
    }
}

/**
 * The theme's primary colour fills the third, fourth and sixth arguments, and Color(0) fills the
 * other three.
 */
@Composable
fun accentColors(): h3_2 {
    return X1_2.c(
        Color(0),
        Color(0),
        MaterialTheme.colorScheme.primary,
        MaterialTheme.colorScheme.primary,
        Color(0),
        MaterialTheme.colorScheme.primary
    )
}

