/*
 * Collects the repository's error flow until it completes, showing each error's message, or
 * "Network error" when the message is null.
 */
package app.chat.ui2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

private suspend fun loadChatSession(scope: CoroutineScope, viewModel: ChatViewModel) {
    viewModel.chatRepository.errorFlow.collect { error ->
        viewModel.mutableState.update {
            it.copy(error = error.message ?: "Network error")
        }
    }
}
