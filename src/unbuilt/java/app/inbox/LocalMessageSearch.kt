/*
 * Searches messages through the owner's inbox repository on the IO dispatcher and returns the
 * results paired with the query they answer.
 */
package app.inbox

import app.auth.SearchMessagesCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class LocalMessageSearch(
    private val owner: InboxViewModel,
) {
    suspend fun search(query: String): Pair<String, Map<String, String>> {
        val repo = owner.inboxRepository
        // A query shorter than two characters after trimming skips the search and yields an empty
        // map.
        val pack = query.trim().takeIf { it.length >= 2 }?.let {
            withContext(Dispatchers.IO, SearchMessagesCoroutine(repo, it, null))
        }.orEmpty()
        return Pair(query, pack)
    }
}
