/*
 * Draws one chat row by index. Day separators become a chip showing their label. Message bubbles
 * become a message view wired to click and copy handlers that are remembered across
 * recompositions.
 */
package app.chat.ui2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import app.chat.model.Bubble
import app.chat.model.ChatItem
import app.chat.model.DaySeparator
import kotlinx.coroutines.CoroutineScope

internal class ItemRenderer(
    private val items: List<ChatItem>,
    private val page: ChatUiState,
    private val inputDisabled: Boolean,
    private val onItemClick: (Bubble) -> Unit,
    private val clipboard: ClipboardManager,
    private val scope: CoroutineScope,
    private val snackbarState: SnackbarHostState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        val item = items[i]
        // Only these two kinds are drawn; any other ChatItem produces an empty row.
        when (item) {
            is DaySeparator -> DayChip(item.label)
            is Bubble -> {
                // Keeps one click lambda while the callback and the item stay equal, so the bubble
                // gets the same instance on each recomposition.
                val onClick = remember(onItemClick, item) { { onItemClick(item) } }
                // Rebuilt only when clipboard or scope changes. If snackbarState alone changes, the
                // earlier handler is reused.
                val onCopy = remember(clipboard, scope) { CopyItemHandler(clipboard, scope, snackbarState) }
                // Interaction is enabled exactly when input is not disabled.
                MessageBubble(item.message, item.showTime, page.visitorLabel, page.messages, !inputDisabled, onClick, onCopy)
            }
        }
    }
}
