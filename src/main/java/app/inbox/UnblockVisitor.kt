package app.inbox

import app.auth.ApiException
import app.chat2.Conversation
import kotlinx.coroutines.flow.update

/** Unblocks the visitor of [conversation] and reports the outcome through the UI state. */
suspend fun unblockVisitor(
    owner: InboxViewModel,
    visitorId: String,
    conversation: Conversation,
) {
        owner.mutableUiState.update { it.copy(unblockingId = conversation.id, error = null, notice = null) }
        try {
            // The conversation is marked unblocked only after the unblock succeeds. If either call
            // fails, unblockingId is cleared and no notice is shown.
            owner.radarRepository.unblockVisitor(visitorId)
            owner.inboxRepository.markVisitorUnblocked(conversation.id)
        } catch (error: ApiException) {
            owner.mutableUiState.update { it.copy(error = error.message, unblockingId = null) }
            return
        }
        owner.mutableUiState.update {
            it.copy(unblockingId = null, notice = "Visitor unblocked.")
        }
}
