package app.auth

import app.chat2.Conversation

/**
 * A server-side search result for [query]: the matching conversations and the matched message
 * ids per conversation.
 */
data class ServerSearchResult(
    val query: String,
    val conversations: List<Conversation>,
    val matches: Map<Long, Set<Long>>,
)
