/*
 * Runs one sign-up attempt for SignUpViewModel. It marks the form loading, calls the auth
 * repository, and on failure writes field and general errors back into the UI state. On success it
 * derives an account key from the session or the entered e-mail, asks settings whether to show
 * widget onboarding, and then flags signedUp.
 */
package app.biometric

import app.auth.FailedState
import app.chat.model.SignUpInput
import app.auth.SignedUp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import java.util.Locale

public class SignUpSubmitJob(
    private val viewModel: SignUpViewModel,
    private val signUpInput: SignUpInput,
    private val signUpUiState: SignUpUiState,
) {

    public suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Errors from any earlier attempt are cleared before the request, so stale messages never
        // show alongside the loading state.
        viewModel._uiState.update { it.copy(loading = true, fieldErrors = emptyMap(), error = null) }
        when (val result = viewModel.authRepository.signUp(signUpInput, signUpUiState.apiBaseUrl)) {
            is FailedState -> {
                viewModel._uiState.update {
                    it.copy(loading = false, fieldErrors = result.errors.fieldErrors, error = result.errors.general)
                }
                return
            }
            SignedUp -> Unit
        }
        // Prefer the stored session's account; without a session fall back to the entered e-mail.
        val session = viewModel.authRepository.sessionStore.currentSession()
        val userId = session?.id
        val email = if (session != null) session.email else signUpInput.email
        val accountKey = if (userId != null) {
            "id:$userId"
        } else if (email != null) {
            email.trim().lowercase(Locale.ROOT).takeIf { it.isNotEmpty() }?.let { "email:$it" }
        } else {
            null
        }
        // A failing onboarding lookup counts as false, so sign-up still completes.
        val showWidgetOnboarding = runCatching {
            viewModel.settingsStore.shouldShowWidgetOnboarding(accountKey)
        }.getOrDefault(false)
        viewModel._uiState.update {
            it.copy(loading = false, signedUp = true, showWidgetOnboarding = showWidgetOnboarding)
        }
    }
}
