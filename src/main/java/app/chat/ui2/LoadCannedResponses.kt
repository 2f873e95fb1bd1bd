/*
 * Loads canned responses into the view model state, bracketing the repository call with a loading
 * flag that every outcome sets back to false.
 */
package app.chat.ui2

import app.auth.ChatException
import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.loadCannedResponses() {
    // Clearing cannedError first means an old message does not show while this load runs.
    mutableState.update {
        it.copy(
            cannedLoading = true,
            cannedError = null,
        )
    }
    try {
        val responses = cannedRepository.loadWeltaRio()
        mutableState.update {
            it.copy(
                cannedLoading = false,
                cannedResponses = responses,
                cannedError = null,
            )
        }
    } catch (error: ChatException) {
        mutableState.update {
            it.copy(
                cannedLoading = false,
                cannedError = error.message,
            )
        }
    } catch (error: Exception) {
        // Any other exception falls back to a fixed text when it carries no message.
        mutableState.update {
            it.copy(
                cannedLoading = false,
                cannedError = error.message ?: "Could not load canned responses.",
            )
        }
    }
}
