package app.chat.ui2

import app.auth.CannedReplyException
import app.chat2.ChatMessage
import kotlinx.coroutines.flow.update

private suspend fun ChatViewModel.refreshPages(
    oldestTimestamp: Long,
) {
    mutableState.update { it.copy(loadingOlder = true) }
    try {
        val (olderMessages, hasOlder) = chatRepository.loadOlderMessages(sessionId, oldestTimestamp)
        // The older page goes after the current messages. distinctBy keeps the first copy of each
        // id, so a message already held wins over its duplicate.
        mutableState.update {
            it.copy(
                messages = (it.messages + olderMessages).distinctBy(ChatMessage::id),
                loadingOlder = false,
                hasOlder = hasOlder,
            )
        }
    } catch (error: CannedReplyException) {
        mutableState.update {
            it.copy(
                loadingOlder = false,
                error = error.message,
            )
        }
    }
}
