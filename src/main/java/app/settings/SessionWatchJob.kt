package app.settings

import kotlinx.coroutines.flow.update

/** Flips into logged-out the moment the session drops. */
internal suspend fun sessionWatchJob(viewModel: SettingsViewModel) {
    // A null session means logged out; any non-null snapshot clears the flag again.
    viewModel.authRepository.sessionStore.session.collect { snapshot ->
        viewModel.state.update { it.copy(loggedOut = snapshot == null) }
    }
}
