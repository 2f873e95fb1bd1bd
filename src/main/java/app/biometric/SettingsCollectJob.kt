package app.biometric

import kotlinx.coroutines.CoroutineScope

public class SettingsCollectJob(private val signUpViewModel: SignUpViewModel) {

    /**
     * Suspends for as long as the settings flow keeps emitting.
     */
    public suspend operator fun invoke(coroutineScope: CoroutineScope) {
        signUpViewModel.settingsStore.settings.collect(StateCollector(signUpViewModel, 0))
    }
}
