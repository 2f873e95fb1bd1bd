/*
 * Restores the saved session through the view model's auth repository.
 */
package app.auth.ui

internal class LoginSessionCheck(private val viewModel: UnlockViewModel) {
    suspend operator fun invoke() {
        viewModel.authRepository.restoreSession()
    }
}
