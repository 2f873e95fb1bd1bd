package app.chat.ui2

import kotlinx.coroutines.delay

internal suspend fun ChatViewModel.announceTyping() {
    delay(750)
    // Only announce typing once while a previous announcement is still active.
    if (!pendingClear) {
        pendingClear = true
        chatRepository.sendTyping(sessionId, true)
    }
    // The false signal is sent 3 s later even when the true signal was skipped.
    delay(3_000)
    pendingClear = false
    chatRepository.sendTyping(sessionId, false)
}
