/*
 * Waits eight seconds, then clears the peer typing flag and the visitor draft together.
 */
package app.chat.ui2

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun clearStatusAfterDelay(viewModel: ChatViewModel) {
    delay(8_000)
    viewModel.mutableState.update {
        it.copy(
            peerTyping = false,
            visitorDraft = "",
        )
    }
}
