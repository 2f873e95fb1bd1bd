/*
 * Returns a LazyListScope builder that emits one item per conversation, keyed by its id, which
 * must be unique. Each item is rendered by InboxRow with the shared state and clock.
 */
package app.inbox

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import app.chat2.Conversation
import java.time.Instant

fun InboxListContent(
    state: InboxUiState,
    onOpenChat: (Conversation) -> Unit,
    onUnblock: (Conversation) -> Unit,
    now: MutableState<Instant>
): LazyListScope.() -> Unit = {
    items(
        state.conversations,
        key = { conversation -> conversation.id }
    ) { conversation ->
        InboxRow(conversation, state, onOpenChat, onUnblock, now)
    }
}
