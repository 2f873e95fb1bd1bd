package app.settings

import kotlinx.coroutines.flow.update

internal suspend fun reloadEntitlementsJob(viewModel: SettingsViewModel) {
    // Deletes the account first; loggedOut is set only if that call returns.
    viewModel.authRepository.deleteAccount()
    viewModel.state.update { it.copy(loggedOut = true) }
}
