/*
 * Asks the repository to reopen the session and stores the returned status, clearing any error; a
 * ChatException only sets the error and leaves status unchanged.
 */
package app.chat.ui2

import app.auth.ChatException
import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.requestReopenChat() {
    try {
        val status = chatRepository.reopenChat(sessionId)
        mutableState.update {
            it.copy(
                status = status,
                error = null,
            )
        }
    } catch (error: ChatException) {
        mutableState.update {
            it.copy(
                error = error.message,
            )
        }
    }
}
