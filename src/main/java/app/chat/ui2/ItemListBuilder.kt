/*
 * Fills a lazy list with the chat's rows: an optional header that loads older messages, then one
 * keyed row per chat item. Each row is drawn by a renderer that shares the page state, the click
 * callback and the copy dependencies.
 */
package app.chat.ui2

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.platform.ClipboardManager
import app.chat.model.Bubble
import app.chat.model.ChatItem
import kotlinx.coroutines.CoroutineScope

internal class ItemListBuilder(
    private val page: ChatUiState,
    private val items: List<ChatItem>,
    private val onLoadOlder: () -> Unit,
    private val inputDisabled: Boolean,
    private val onItemClick: (Bubble) -> Unit,
    private val clipboard: ClipboardManager,
    private val scope: CoroutineScope,
    private val snackbarState: SnackbarHostState,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyScope: LazyListScope) {
        // Optional header row above the messages.
        if (page.hasOlder) {
            lazyScope.item { OlderMessagesHeader(onLoadOlder, page) }
        }
        // A fresh key factory is made on each fill; keys must be unique among the items, since a
        // lazy list rejects repeated keys.
        val keyOf = ItemKeyFactory()
        val renderer = ItemRenderer(items, page, inputDisabled, onItemClick, clipboard, scope, snackbarState)
        // The row content runs with LazyItemScope as its receiver, which is handed to the renderer
        // as this.
        lazyScope.items(items.size, key = { index -> keyOf(items[index]) }) { i -> renderer(this, i) }
    }
}
