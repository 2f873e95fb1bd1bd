package app.inbox

/**
 * text and messageHits come from one emission, so the hits belong to that text.
 */
data class SearchInputs(
    val text: String,
    val messageHits: Map<String, String>,
    val server: ServerSearchState,
)
