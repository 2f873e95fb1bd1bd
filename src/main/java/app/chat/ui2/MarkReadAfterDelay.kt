/*
 * Marks the session read through the repository after an 800 millisecond wait.
 */
package app.chat.ui2

import kotlinx.coroutines.delay

internal suspend fun ChatViewModel.markReadAfterDelay() {
    delay(800)
    chatRepository.markRead(sessionId)
}
