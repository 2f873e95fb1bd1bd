package app.chat.ui2

/** Copies of the chat state that the collectors share. */
internal object ChatUiCopy {
    /** Hides the visitor's typing line and forgets the draft it showed. */
    fun clearStatusOnly(state: ChatUiState): ChatUiState = state.copy(peerTyping = false, visitorDraft = "")
}
