package app.chat.ui2

suspend fun ScrollToLatestAction(
    uiState: ChatUiState,
    items: List<*>,
    listState: z.t_2
) {
    // Nothing scrolls when there are no messages.
    if (!uiState.messages.isEmpty()) {
        // The trailing item, when present, comes after the last list entry
        val lastIndex = items.size +
                (if (uiState.hasTrailingItem) 1 else 0) - 1

        // Example: 5 items plus a trailing item give index 5. With 0 items and no trailing item
        // the index is -1, and nothing happens.
        if (lastIndex >= 0) {
            val density = (listState.f.value as z.l_2).h
            val scrollPosition = listState.e
            scrollPosition.a.b(u.f0_2.Default, A.l_2(lastIndex, density, scrollPosition, null))
        }
    }
}
