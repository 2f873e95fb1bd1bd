package app.settings

import kotlinx.coroutines.flow.update

/** Mirrors the settings store's realtime display into the UI state. */
internal suspend fun observeRealtimeJob(viewModel: SettingsViewModel) {
    // Stores the display name of the status, overwriting any raw name written by observeConnectionStateJob.
    viewModel.settingsStore.realtimeDisplay.collect {
        viewModel.state.update { s -> s.copy(realtimeStatus = displayStatusName(it.status), realtimeStatusDetail = it.detail) }
    }
}

/** The label of a connection state name: Disabled shows as "Off", the others as named. */
internal fun displayStatusName(status: String): String = when (status) {
    "Disabled" -> "Off"
    "Disconnected" -> "Disconnected"
    "Connecting" -> "Connecting"
    "Connected" -> "Connected"
    else -> status
}
