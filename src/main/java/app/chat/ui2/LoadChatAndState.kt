/*
 * Loads a chat thread into the view model's state in two passes. First, a readable cached thread
 * that is not empty is applied, keeping earlier state values wherever the conversation lacks them.
 * Then a full load from the repository overwrites the state and adds upload, block and geo
 * permissions from the current agent session. If the peer is typing after the full load, a timeout
 * job running clearStatusAfterDelay starts. Any failure ends loading and records an error message,
 * which can leave the cached data on screen.
 */
package app.chat.ui2

import androidx.lifecycle.viewModelScope
import app.auth.ChatException
import app.ui.resolveLabel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import util.emptyToNull

internal suspend fun loadChatAndState(scope: CoroutineScope, viewModel: ChatViewModel) {
    try {
        // Hydrate from cached thread; a failed cache read is ignored
        val cached = runCatching { viewModel.chatRepository.loadCachedThread(viewModel.sessionId) }.getOrNull()
        // A cache with no messages and no conversation leaves the state untouched, so the existing
        // loading value stays until the full load finishes.
        if (cached != null && (cached.messages.isNotEmpty() || cached.conversation != null)) {
            viewModel.mutableState.update { state ->
                val conv = cached.conversation
                // A blank page URL or title from the conversation counts as none.
                val resolved = resolveLabel(state.visitorPageUrl, state.visitorPageTitle, conv?.currentPage.emptyToNull(), conv?.pageTitle.emptyToNull())
                // loading stays true when the cache has only conversation data and no messages.
                state.copy(
                    visitorLabel = conv?.visitorName ?: state.visitorLabel,
                    visitorId = conv?.visitorId?.toString() ?: state.visitorId,
                    status = conv?.status ?: state.status,
                    isBlocked = conv?.isBlocked ?: state.isBlocked,
                    messages = cached.messages.ifEmpty { state.messages },
                    loading = cached.messages.isEmpty(),
                    hasOlder = cached.hasOlder,
                    visitorCountry = conv?.country ?: state.visitorCountry,
                    visitorCity = conv?.city ?: state.visitorCity,
                    visitorLatitude = conv?.latitude ?: state.visitorLatitude,
                    visitorLongitude = conv?.longitude ?: state.visitorLongitude,
                    visitorPageUrl = resolved.url,
                    visitorPageTitle = resolved.title
                )
            }
        }

        // Full refresh
        val thread = viewModel.chatRepository.loadThread(viewModel.sessionId)
        // Unlike the cached pass, missing conversation fields reset to defaults instead of keeping
        // prior values. For sessionId 42 with no conversation, the label becomes "Thread 42", the
        // status becomes "open", and the geo fields become null.
        viewModel.mutableState.update { state ->
            val conv = thread.conversation
            val resolved = resolveLabel(state.visitorPageUrl, state.visitorPageTitle, conv?.currentPage.emptyToNull(), conv?.pageTitle.emptyToNull())
            // workspaceHosts keeps its previous value when there is no current agent or it has no
            // hosts. scrollToBottomToken goes up on every full load, so observers see a change
            // even when the messages are identical.
            state.copy(
                messages = thread.messages,
                hasOlder = thread.hasOlder,
                peerTyping = thread.peerTyping,
                loading = false,
                visitorLabel = conv?.visitorName ?: "Thread ${viewModel.sessionId}",
                visitorId = conv?.visitorId?.toString(),
                status = conv?.status ?: "open",
                isBlocked = conv?.isBlocked ?: false,
                visitorCountry = conv?.country,
                visitorCity = conv?.city,
                visitorLatitude = conv?.latitude,
                visitorLongitude = conv?.longitude,
                visitorPageUrl = resolved.url,
                visitorPageTitle = resolved.title,
                canUploadImages = viewModel.chatRepository.isImageUploadsEntitled(),
                canUploadFiles = viewModel.authRepository.sessionStore.currentAgentOrNull()?.entitlements?.fileUploads == true,
                canBlock = viewModel.authRepository.sessionStore.currentAgentOrNull()?.entitlements?.blockVisitors == true,
                canShowGeo = viewModel.authRepository.sessionStore.currentAgentOrNull()?.entitlements?.visitorGeo == true,
                workspaceHosts = viewModel.authRepository.sessionStore.currentAgentOrNull()?.workspaceHosts ?: state.workspaceHosts,
                scrollToBottomToken = state.scrollToBottomToken + 1
            )
        }
        // Trigger typing clear check
        if (thread.peerTyping) {
            // Cancelling any earlier job first keeps only one pending timeout. The new job runs in
            // the view model's own scope, not in the scope passed in.
            viewModel.typingTimeoutJob?.cancel()
            viewModel.typingTimeoutJob = viewModel.viewModelScope.launch { clearStatusAfterDelay(viewModel) }
        }
    } catch (error: ChatException) {
        // A ChatException's message is used as-is and may be null. Other exceptions fall back to a
        // fixed text.
        viewModel.mutableState.update { it.copy(loading = false, error = error.message) }
    } catch (error: Exception) {
        viewModel.mutableState.update { it.copy(loading = false, error = error.message ?: "Could not load chat.") }
    }
}
