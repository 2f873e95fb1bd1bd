package app.chat.ui2

internal suspend fun ChatViewModel.setLoadingState() {
        // Sends only a false typing signal; no state changes.
        chatRepository.sendTyping(sessionId, false)
}
