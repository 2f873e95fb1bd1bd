package app.chat.ui2

import kotlinx.coroutines.flow.update
import app.auth.ApiException

class UnblockVisitorRequest(private val viewModel: ChatViewModel, private val visitorId: String) {
    /**
     * Unblocks the chat's visitor through the radar repository while the request runs;
     * a failure is shown as the error message.
     */
    internal suspend operator fun invoke() {
        // Loading is shown and any old error is cleared first; on failure the method returns
        // early, so only one final update runs.
        viewModel.mutableState.update { it.copy(mutatingVisitor = true, error = null) }
        try {
            viewModel.radarRepository.unblockVisitor(visitorId)
        } catch (e: ApiException) {
            viewModel.mutableState.update { it.copy(mutatingVisitor = false, error = e.message) }
            return
        }
        viewModel.mutableState.update { it.copy(isBlocked = false, mutatingVisitor = false) }
    }
}
