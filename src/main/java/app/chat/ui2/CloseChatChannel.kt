package app.chat.ui2

import app.auth.ApiException
import kotlinx.coroutines.flow.update

private suspend fun closeChatChannel(viewModel: ChatViewModel, chatId: String) {
    // Any earlier error is cleared before the request.
    viewModel.mutableState.update { it.copy(isClosing = true, error = null) }
    try {
        viewModel.radarRepository.blockVisitor(chatId)
        // Status and blocked flag change locally only after blockVisitor succeeds.
        viewModel.mutableState.update { it.copy(isClosing = false, status = "closed", isBlocked = true) }
    } catch (error: ApiException) {
        viewModel.mutableState.update { it.copy(isClosing = false, error = error.message) }
    }
}
