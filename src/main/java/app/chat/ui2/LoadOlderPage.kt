package app.chat.ui2

import app.auth.ChatException
import app.chat2.ChatMessage
import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.loadOlderPage(
    oldestMessageId: Long,
) {
    mutableState.update { it.copy(loadingOlder = true) }
    try {
        val (olderMessages, hasOlder) = chatRepository.loadOlderMessages(sessionId, oldestMessageId)
        // The older page goes before the current messages. distinctBy keeps the first copy of each
        // id, so the older page's copy wins over a duplicate.
        mutableState.update {
            it.copy(
                messages = (olderMessages + it.messages).distinctBy(ChatMessage::id),
                loadingOlder = false,
                hasOlder = hasOlder,
            )
        }
    } catch (error: ChatException) {
        mutableState.update {
            it.copy(
                loadingOlder = false,
                error = error.message,
            )
        }
    }
}
