package app.chat.ui2

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun ChatViewModel.clearStatusAfterDelay() {
    // The status stays visible for 8 seconds, then is hidden and emptied.
    delay(8_000)
    mutableState.update {
        it.copy(
            statusVisible = false,
            statusMessage = "",
        )
    }
}
