package app.chat.ui2

import kotlinx.coroutines.flow.update

internal suspend fun observeChatState(viewModel: ChatViewModel) {
    // Each emitted list replaces weltaRio wholesale; suspends until the flow completes.
    viewModel.cannedRepository.loadRepliesAsync().collect { replies ->
        viewModel.mutableState.update { it.copy(weltaRio = replies) }
    }
}
