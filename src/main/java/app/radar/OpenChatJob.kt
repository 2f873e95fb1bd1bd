/*
 * Opens a chat with one visitor, marking it in openingVisitorId while the repository call runs;
 * success or ApiException both clear that mark.
 */
package app.radar

import app.auth.ApiException
import kotlinx.coroutines.flow.update

suspend fun openChatJob(
    viewModel: RadarViewModel,
    visitorId: String,
    onReady: (String) -> Unit,
) {
    viewModel._uiState.update { it.copy(openingVisitorId = visitorId, error = null, notice = null) }
    try {
        val conversationId = viewModel.radarRepository.openChat(visitorId)
        viewModel._uiState.update { it.copy(openingVisitorId = null) }
        // The state is already cleared when onReady receives the conversation id.
        onReady(conversationId)
    } catch (e: ApiException) {
        viewModel._uiState.update { it.copy(openingVisitorId = null, error = e.message) }
    }
}
