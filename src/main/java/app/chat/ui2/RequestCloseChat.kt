/*
 * Closes the chat and stores the status the repository returns, clearing any earlier error; a
 * ChatException's message becomes the error instead.
 */
package app.chat.ui2

import app.auth.ChatException
import kotlinx.coroutines.flow.update

internal suspend fun requestCloseChat(viewModel: ChatViewModel) {
    try {
        val status = viewModel.chatRepository.closeChat(viewModel.sessionId)
        viewModel.mutableState.update { it.copy(status = status, error = null) }
    } catch (error: ChatException) {
        viewModel.mutableState.update { it.copy(error = error.message) }
    }
}
