package app.auth

import kotlinx.coroutines.delay

class ChatPollingJob(
    private val repo: ConversationRepository,
) {
    /** Waits a second, then fetches the chat inbox once; failures are ignored. */
    suspend fun run() {
        delay(1000)
        // Only the fetch is guarded; cancellation during the delay still propagates.
        runCatching {
            repo.fetchInbox(ConversationFilter.Chats)
        }
    }
}
