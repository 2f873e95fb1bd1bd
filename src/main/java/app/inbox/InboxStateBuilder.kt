/*
 * Builds the inbox screen's view of the conversations from the local list plus any local and
 * server search results, and returns it as a FilteredInbox. A server result counts only when it
 * was produced for the current normalized query; its conversations not already in the list are
 * merged in, and its ids count as search matches. Rows are narrowed first by the inbox filter and
 * then by the query text. Each remaining row may get a preview snippet showing where the query
 * matched. The agent profile and the realtime state only feed the presence and status flags.
 */
package app.inbox

import app.chat.model.InboxFilter
import app.chat.model.MessageListUtils
import app.chat2.AgentProfile
import app.chat2.Conversation
import app.realtime.RealtimeConnectionState
import app.realtime.RealtimeStatus
import app.search.normalizeSearchQuery
import click.sendchat.agent.data.realtime.RealtimeJsonParser
import java.util.regex.Pattern

internal class InboxStateBuilder(
    private val conversations: List<Conversation>,
    private val typing: Map<String, String>,
    private val filter: InboxFilter,
    private val search: SearchInputs,
    private val stateHolder: Pair<AgentProfile?, RealtimeStatus>,
) {
    fun build(): FilteredInbox {
        val agent = stateHolder.first
        val conn = stateHolder.second.state
        val q = search.text
        val server = search.server
        val hits = search.messageHits
        // A server result left over from an earlier query is dropped, so typing "Fo" and then
        // "Foo" ignores results stored for "Fo".
        val serverPack = server.result.takeIf { it != null && it.query == normalizeSearchQuery(q) }
        val merged = if (
            serverPack != null &&
            serverPack.conversations.isNotEmpty()
        ) {
            // Membership in the local list is checked with sameId, while distinctBy removes
            // duplicates among the server hits by comparing raw ids.
            val extra = serverPack.conversations.filter { hit ->
                conversations.none { RealtimeJsonParser.sameId(it.id, hit.id) }
            }.distinctBy { it.id }
            // When nothing new arrived, the original list is kept and no merge is done.
            if (extra.isEmpty()) {
                conversations
            } else {
                MessageListUtils.mergeConversations(emptyList(), extra + conversations)
            }
        } else {
            conversations
        }
        // Empty when there is no current server result; these ids keep server-only matches through
        // the text filter below.
        val serverIds = serverPack?.conversations?.mapTo(mutableSetOf()) { it.id }.orEmpty()

        val agentId = agent?.id
        // MINE yields nothing when no agent profile is loaded, because a null agentId fails every
        // row; ARCHIVED is the only case that keeps archived rows.
        val scoped = when (filter) {
            InboxFilter.ACTIVE_UNASSIGNED ->
                merged.filter { !it.archived && it.assignedAgentId == null }
            InboxFilter.MINE ->
                merged.filter { !it.archived && agentId != null && it.assignedAgentId == agentId }
            InboxFilter.ACTIVE_ALL ->
                merged.filter { !it.archived }
            InboxFilter.ARCHIVED ->
                merged.filter { it.archived }
        }

        // A blank query keeps every scoped row; otherwise the trimmed text is matched
        // case-insensitively against the visitor and page fields, and a row is also kept when a
        // local message hit or the server result names its id.
        val filtered = if (q.isBlank()) {
            scoped
        } else {
            val normalized = q.trim()
            scoped.filter { row ->
                row.visitorName.contains(normalized, ignoreCase = true) ||
                    row.visitorEmail.orEmpty().contains(normalized, ignoreCase = true) ||
                    row.lastMessage.contains(normalized, ignoreCase = true) ||
                    row.location.orEmpty().contains(normalized, ignoreCase = true) ||
                    row.city.orEmpty().contains(normalized, ignoreCase = true) ||
                    row.country.orEmpty().contains(normalized, ignoreCase = true) ||
                    row.currentPage.orEmpty().contains(normalized, ignoreCase = true) ||
                    row.pageTitle.orEmpty().contains(normalized, ignoreCase = true) ||
                    hits.keys.any { RealtimeJsonParser.sameId(it, row.id) } ||
                    serverIds.any { RealtimeJsonParser.sameId(it, row.id) }
            }
        }

        val matchPreviews = if (q.isBlank()) {
            emptyMap()
        } else {
            // Rows that get no snippet are left out of the map, so the map can be smaller than the
            // filtered list.
            filtered.mapNotNullTo(mutableListOf()) { row ->
                val needle = q.trim()
                val preview: String? = if (needle.isEmpty()) {
                    null
                } else if (row.visitorName.contains(needle, ignoreCase = true) ||
                    row.lastMessage.contains(needle, ignoreCase = true)
                ) {
                    // The match is already visible in the row itself
                    null
                } else {
                    // Preview source order: email, local message hit, page title, current page.
                    val local = row.visitorEmail?.takeIf { it.contains(needle, ignoreCase = true) }
                        ?: run {
                            val hit = hits.entries
                                .firstOrNull { RealtimeJsonParser.sameId(it.key, row.id) }
                                ?.value
                            if (hit != null) {
                                // Excerpt of the message text around the first match
                                val text = Pattern.compile("\\s+").matcher(hit).replaceAll(" ").trim()
                                val term = needle.trim()
                                if (term.isEmpty()) {
                                    text.take(72)
                                } else {
                                    val at = text.indexOf(term, ignoreCase = true)
                                    // If the collapsed text does not contain the term, the first
                                    // 72 characters are shown, with an ellipsis only when text was
                                    // cut.
                                    if (at < 0) {
                                        val head = text.take(72)
                                        if (text.length > head.length) head + "\u2026" else head
                                    } else {
                                        // Example: with a 200-character text and a 5-character
                                        // term at index 100, start is 64 and end is 141, so both
                                        // ellipses appear; a match at index 10 gives start 0 and
                                        // no leading ellipsis.
                                        val start = (at - 36).coerceAtLeast(0)
                                        val end = (term.length + at + 36).coerceAtMost(text.length)
                                        val lead = if (start > 0) "\u2026" else ""
                                        val tail = if (end < text.length) "\u2026" else ""
                                        lead + text.substring(start, end).trim() + tail
                                    }
                                }
                            } else {
                                // Without a message hit, the page title is tried before the
                                // current page.
                                row.pageTitle?.takeIf { it.contains(needle, ignoreCase = true) }
                                    ?: row.currentPage?.takeIf { it.contains(needle, ignoreCase = true) }
                            }
                        }
                    // The server reports matched message ids, not their text, so a row found only
                    // there gets no snippet.
                    local
                }
                preview?.let { Pair(row.id, it) }
            }.toMap()
        }

        // Both flags also need normalizeSearchQuery to return a value, so a query it maps to null
        // hides a running or failed server search.
        val searchingServer = server.searching && normalizeSearchQuery(q) != null
        val serverSearchOffline = server.failed && normalizeSearchQuery(q) != null

        // agentOnline is true when the connection is Connected, or when realtime is Disabled and
        // an agent profile is loaded.
        return FilteredInbox(
            conversations = filtered,
            searchMatches = matchPreviews,
            agentAway = agent?.availability == "away",
            searchingServer = searchingServer,
            serverSearchOffline = serverSearchOffline,
            typing = typing,
            filter = filter,
            query = q,
            agentName = agent?.name.orEmpty(),
            agentOnline = conn == RealtimeConnectionState.Connected ||
                (agent != null && conn == RealtimeConnectionState.Disabled),
        )
    }
}
