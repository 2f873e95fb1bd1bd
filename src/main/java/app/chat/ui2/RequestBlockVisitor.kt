/*
 * Blocks a visitor through the radar repository, with mutatingVisitor set during the call, and
 * marks the chat closed and blocked on success.
 */
package app.chat.ui2

import app.auth.ApiException
import kotlinx.coroutines.flow.update

internal suspend fun requestBlockVisitor(viewModel: ChatViewModel, visitorId: String) {
    viewModel.mutableState.update { it.copy(mutatingVisitor = true, error = null) }
    try {
        viewModel.radarRepository.blockVisitor(visitorId)
        viewModel.mutableState.update { it.copy(mutatingVisitor = false, status = "closed", isBlocked = true) }
    } catch (error: ApiException) {
        // Only ApiException is caught here; it clears mutatingVisitor and shows its message.
        viewModel.mutableState.update { it.copy(mutatingVisitor = false, error = error.message) }
    }
}
