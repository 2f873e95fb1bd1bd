package app.inbox

import app.chat.model.InboxFilter
import app.chat2.Conversation

/**
 * UI state of the inbox screen.
 */
internal data class InboxUiState(
    val conversations: List<Conversation>,
    val refreshing: Boolean,
    val loading: Boolean,
    val usingSampleData: Boolean,
    val filter: InboxFilter,
    val query: String,
    val archiveAvailable: Boolean,
    val canBlock: Boolean,
    val error: String?,
    val notice: String?,
    val unblockingId: String?,
    val agentName: String,
    val agentOnline: Boolean,
    val typing: Map<String, String>,
    /** Conversation id -> snippet matching the current query. */
    val searchMatches: Map<String, String>,
    /** Agent availability is "away". */
    val agentAway: Boolean,
    /** Server search is running. */
    val searchingServer: Boolean,
    /** Server search failed. */
    val serverSearchOffline: Boolean,
)
