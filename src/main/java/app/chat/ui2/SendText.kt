/*
 * Sends a text message and reconciles the locally shown copy with the server result by matching
 * localMessage's id. On success the local entry is replaced by the returned item and sending is
 * cleared; on a ChatException the entry stays in place, marked failed.
 */
package app.chat.ui2

import app.auth.ChatException
import app.chat2.ChatMessage
import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.sendText(
    caption: String,
    replyToId: Long?,
    localMessage: ChatMessage,
    replyingTo: ChatMessage?,
) {
    // Only the entry with this id changes; every other message passes through untouched.
    val messageId = localMessage.id
    try {
        val newItem = chatRepository.sendMessage(sessionId, caption, replyToId)
        // When the server reply has no reply target, the local one is kept, so the quoted message
        // does not vanish after sending.
        val preservedReplyTo = newItem.replyTo ?: localMessage.replyTo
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
        // The failed message stays, marked failed. Caption and reply target come back only if
        // draft is blank and nothing was chosen since.
        mutableState.update {
            it.copy(
                messages = it.messages.map { item ->
                    if (item.id == messageId) {
                        item.copy(
                            pending = false,
                            failed = true,
                        )
                    } else {
                        item
                    }
                },
                draft = it.draft.ifBlank { caption },
                sending = false,
                error = error.message,
                replyingTo = it.replyingTo ?: replyingTo,
            )
        }
    }
}
