package app.auth.ui

internal class LoginStateCollector(private val viewModel: LoginViewModel) {
    /**
     * Collecting suspends while settings keep emitting, so run this in its own coroutine.
     */
    suspend operator fun invoke() {
        viewModel.settingsStore.settings.collect { settings ->
            viewModel.applySettings(settings)
        }
    }
}
