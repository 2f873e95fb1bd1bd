/*
 * Mirrors the peer typing flag into state. Each true restarts the timeout job that runs
 * clearStatusAfterDelay, and each false cancels it.
 */
package app.chat.ui2

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private suspend fun reloadSecondaryFeed(viewModel: ChatViewModel) {
    viewModel.chatRepository.typingFlow.collect { isTyping ->
        viewModel.mutableState.update { it.copy(peerTyping = isTyping) }
        if (isTyping) {
            // Cancelling first keeps at most one pending timeout, so repeated typing events push
            // the clear further back.
            viewModel.typingTimeoutJob?.cancel()
            viewModel.typingTimeoutJob = viewModel.viewModelScope.launch { clearStatusAfterDelay(viewModel) }
        } else {
            viewModel.typingTimeoutJob?.cancel()
        }
    }
}
