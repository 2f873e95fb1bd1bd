/*
 * Holds one snapshot of the inbox as a data class: the conversation list, search and typing maps,
 * filter, query and agent-presence flags, all compared by value.
 */
package app.inbox

import app.chat.model.InboxFilter
import app.chat2.Conversation

data class FilteredInbox(
    val conversations: List<Conversation>,
    val searchMatches: Map<String, String>,
    val agentAway: Boolean,
    val searchingServer: Boolean,
    val serverSearchOffline: Boolean,
    val typing: Map<String, String>,
    val filter: InboxFilter,
    val query: String,
    val agentName: String,
    val agentOnline: Boolean
)
