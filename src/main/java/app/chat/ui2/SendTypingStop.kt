/*
 * Sends a typing-stopped signal for this session without any delay.
 */
package app.chat.ui2

internal suspend fun ChatViewModel.sendTypingStop() {
        chatRepository.sendTyping(sessionId, false)
}
