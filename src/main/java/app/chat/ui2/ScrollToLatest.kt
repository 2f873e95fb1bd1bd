package app.chat.ui2

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToLatest(
    uiState: ChatUiState,
    items: List<*>,
    listState: LazyListState
) {
    // Nothing scrolls when there are no messages.
    if (!uiState.messages.isEmpty()) {
        // The "Load older" header, when present, comes before the list entries
        val lastIndex = items.size +
                (if (uiState.hasOlder) 1 else 0) - 1

        // Example: 5 items plus the header give index 5. With 0 items and no trailing item
        // the index is -1, and nothing happens.
        if (lastIndex >= 0) {
            listState.animateScrollToItem(lastIndex)
        }
    }
}
