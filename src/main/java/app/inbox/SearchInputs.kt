package app.inbox

/**
 * text and localHits come from one emission, so the hits belong to that text.
 */
data class SearchInputs(
    val text: String,
    val localHits: Map<Long, LocalMessageHit>,
    val server: ServerSearchState,
)
