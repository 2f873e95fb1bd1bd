/*
 * Finds stored messages that contain the trimmed query and maps each session id to the content of
 * one matching message.
 */
package app.auth

public suspend fun InboxRepository.searchLocalMessage(query: String): Map<String, String> {
        val trimmed = query.trim()

        val pattern = buildString {
            // Backslash is escaped first so the backslashes added before % and _ are not escaped
            // again, e.g. 50%_off becomes 50\%\_off.
            append(trimmed.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"))
        }

        val matches = messageDao.searchMessages(
            pattern = "%$pattern%",
            limit = 300
        )

        // Rows come newest first, so the first matching row of a session is kept.
        val results = LinkedHashMap<String, String>()
        for (row in matches) {
            if (row.content.contains(trimmed, ignoreCase = true) && !results.containsKey(row.sessionId)) {
                results[row.sessionId] = row.content
            }
        }
        return results
    }
