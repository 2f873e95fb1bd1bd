/*
 * Copies a chat message's text to the clipboard when invoked, then launches a coroutine in the
 * given scope to show a "Copied" snackbar.
 */
package app.chat.ui2

import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import app.chat2.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import util.MessageTexts

internal class CopyItemHandler(
    private val clipboard: ClipboardManager,
    private val scope: CoroutineScope,
    private val snackbarState: SnackbarHostState,
) : (ChatMessage) -> Unit {
    override fun invoke(copied: ChatMessage) {
        val text = MessageTexts.copyTextOf(copied)
        // A message with no copyable text changes nothing: no clipboard write and no notice.
        if (text != null) {
            clipboard.setText(AnnotatedString(text))
            scope.launch { showCopiedNotice(snackbarState) }
        }
    }
}
