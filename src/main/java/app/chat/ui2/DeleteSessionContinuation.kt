package app.chat.ui2

import kotlinx.coroutines.flow.update
import app.auth.ApiException

class DeleteSessionContinuation(private val viewModel: ChatViewModel, private val sessionId: String) {
    /**
     * Runs the radar repository call for the session while showing the loading state;
     * a failure is shown as the error message.
     */
    internal suspend operator fun invoke() {
        // Loading is shown and any old error is cleared first; on failure the method returns
        // early, so only one final update runs.
        viewModel.mutableState.update { it.copy(loading = true, error = null) }
        try {
            viewModel.radarRepository.deleteSession(sessionId)
        } catch (e: ApiException) {
            viewModel.mutableState.update { it.copy(loading = false, error = e.message) }
            return
        }
        viewModel.mutableState.update { it.copy(closed = false, loading = false) }
    }
}
