package app.search

/**
 * The form a server search is sent and matched in: trimmed, inner whitespace runs collapsed to one
 * space; null when fewer than two characters remain (the inbox searches the server from two).
 */
fun normalizeSearchQuery(query: String): String? =
    query.trim().replace(Regex("\\s+"), " ").takeIf { it.length >= 2 }
