/*
 * Signs in with the credentials and API base URL of the given state snapshot, then writes loading,
 * success or the error message back into the view model's state flow.
 */
package app.auth.ui

import app.auth.LoginError
import app.auth.SuccessResult
import kotlinx.coroutines.flow.update

suspend fun sendAgentRequest(viewModel: UnlockViewModel, state: LoginUiState) {
    viewModel.mutableUiState.update { it.copy(loading = true, error = null) }
    // Reads the snapshot passed in, not the live flow, so edits made while the request runs are
    // not sent.
    val result = viewModel.authRepository.signIn(state.email, state.password, state.apiBaseUrl)
    when (result) {
        SuccessResult -> viewModel.mutableUiState.update {
            it.copy(loading = false, loggedIn = true, lockedSession = false)
        }
        is LoginError -> viewModel.mutableUiState.update {
            it.copy(loading = false, error = result.message)
        }
    }
}
