/*
 * Uploads a file for the session and swaps the pending list entry for the server's item, keeping
 * the pending reply target when the server returns none. Unlike a failed text send, a
 * ChatException removes the pending entry, puts the file name into a blank draft and restores
 * oldItem as the reply target if none is chosen.
 */
package app.chat.ui2

import android.net.Uri
import app.auth.ChatException
import app.chat2.ChatMessage
import kotlinx.coroutines.flow.update

private suspend fun ChatViewModel.updateItemByUri(
    uri: Uri,
    fileName: String,
    expectedVersion: Long?,
    pendingItem: ChatMessage,
    oldItem: ChatMessage?,
) {
    val messageId = pendingItem.id
    try {
        val newItem = chatRepository.sendFile(sessionId, uri, fileName, expectedVersion)
        val preservedReplyTo = newItem.replyTo ?: pendingItem.replyTo
        mutableState.update {
            it.copy(
                messages = it.messages.map { item ->
                    if (item.id == messageId) {
                        newItem.copy(replyTo = preservedReplyTo)
                    } else {
                        item
                    }
                },
                sending = false,
            )
        }
    } catch (error: ChatException) {
        mutableState.update {
            it.copy(
                messages = it.messages.filterNot { item -> item.id == messageId },
                draft = it.draft.ifBlank { fileName },
                sending = false,
                error = error.message,
                replyingTo = it.replyingTo ?: oldItem,
            )
        }
    }
}
