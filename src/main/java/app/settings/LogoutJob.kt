/*
 * Calls logout, then sets loggedOut; if logout throws, the state is left unchanged.
 */
package app.settings

import kotlinx.coroutines.flow.update

internal suspend fun logoutJob(viewModel: SettingsViewModel) {
    viewModel.authRepository.logout()
    viewModel.state.update { it.copy(loggedOut = true) }
}
