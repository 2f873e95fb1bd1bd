/*
 * Writes the name of each emitted realtime client state into realtimeStatus, without display
 * mapping.
 */
package app.settings

import kotlinx.coroutines.flow.update

internal suspend fun observeConnectionStateJob(viewModel: SettingsViewModel) {
    viewModel.realtimeClient.state.collect {
        viewModel.state.update { s -> s.copy(realtimeStatus = it.state.name) }
    }
}
