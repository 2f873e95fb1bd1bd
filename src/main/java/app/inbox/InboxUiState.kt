package app.inbox

import app.chat.model.InboxFilter
import app.chat2.Conversation

/**
 * UI state of the inbox screen.
 */
data class InboxUiState(
    val conversations: List<Conversation> = emptyList(),
    val refreshing: Boolean = false,
    val loading: Boolean = false,
    val usingSampleData: Boolean = false,
    val filter: InboxFilter = InboxFilter.ACTIVE_ALL,
    val query: String = "",
    val archiveAvailable: Boolean = true,
    val canBlock: Boolean = false,
    val error: String? = null,
    val notice: String? = null,
    val unblockingId: String? = null,
    val agentName: String = "",
    val agentOnline: Boolean = false,
    val typing: Map<String, String> = emptyMap(),
    /** Conversation id -> snippet matching the current query. */
    val searchMatches: Map<String, String> = emptyMap(),
    /** Agent availability is "away". */
    val agentAway: Boolean = false,
    /** Server search is running. */
    val searchingServer: Boolean = false,
    /** Server search failed. */
    val serverSearchOffline: Boolean = false,
)
