/*
 * Follows the realtime connection state until the flow completes. Connected and Reconnected both
 * mark the chat connected and re-read planActive from the repository. Disconnected marks it
 * disconnected, starts the polling fallback and then tries to reconnect.
 */
package app.chat.ui2

import kotlinx.coroutines.flow.update

private suspend fun reloadPrimaryFeed(viewModel: ChatViewModel) {
    viewModel.chatRepository.connectionStateFlow.collect { connectionState ->
        when (connectionState) {
            is WidgetConnectionState.Connected -> {
                viewModel.mutableState.update {
                    it.copy(
                        isConnected = true,
                        planActive = viewModel.chatRepository.isPlanActive()
                    )
                }
            }
            is WidgetConnectionState.Disconnected -> {
                viewModel.mutableState.update {
                    it.copy(isConnected = false)
                }
                // The polling fallback starts before the reconnect attempt, so it runs whether or
                // not connectRealtime succeeds.
                startPollingFallback(viewModel)
                // A failed reconnect is swallowed so the collection keeps running, and the next
                // state emission drives the next update.
                try {
                    viewModel.chatRepository.connectRealtime()
                } catch (_: Exception) {
                }
            }
            is WidgetConnectionState.Reconnected -> {
                viewModel.mutableState.update {
                    it.copy(
                        isConnected = true,
                        planActive = viewModel.chatRepository.isPlanActive()
                    )
                }
            }
        }
    }
}
