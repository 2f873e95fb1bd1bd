/*
 * Copies the API base URL from each settings emission into the UI state, suspending for as long as
 * collection runs.
 */
package app.auth.ui

import kotlinx.coroutines.flow.update

internal class LoginStateCollector(private val viewModel: UnlockViewModel) {
    suspend operator fun invoke() {
        viewModel.settingsStore.settings.collect { settings ->
            viewModel.mutableUiState.update { it.copy(apiBaseUrl = settings.apiBaseUrl) }
        }
    }
}
