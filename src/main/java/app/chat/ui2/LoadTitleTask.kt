package app.chat.ui2

import app.auth.CannedReplyException
import kotlinx.coroutines.flow.update

private suspend fun ChatViewModel.loadTitle() {
    try {
        val label = chatRepository.reopenChat(sessionId)
        // Success also clears any earlier error.
        mutableState.update {
            it.copy(
                visitorLabel = label,
                error = null,
            )
        }
    } catch (error: CannedReplyException) {
        // On failure the current visitorLabel is kept.
        mutableState.update {
            it.copy(
                error = error.message,
            )
        }
    }
}
