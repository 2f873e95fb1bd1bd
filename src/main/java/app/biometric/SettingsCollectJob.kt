/*
 * Keeps the sign-up form's apiBaseUrl in step with stored settings, collecting for as long as the
 * launching scope lives.
 */
package app.biometric

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

public class SettingsCollectJob(private val signUpViewModel: SignUpViewModel) {

    public suspend operator fun invoke(coroutineScope: CoroutineScope) {
        signUpViewModel.settingsStore.settings.collect { settings ->
            signUpViewModel._uiState.update { it.copy(apiBaseUrl = settings.apiBaseUrl) }
        }
    }
}
