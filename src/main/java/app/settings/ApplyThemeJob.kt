package app.settings

import settings.ThemeMode

/**
 * Persists the chosen theme mode through the settings store.
 */
internal class ApplyThemeJob(
    private val vm: SettingsViewModel,
    private val mode: ThemeMode,
) {
    /**
     * Only persists the mode; the UI state is not updated here.
     */
    suspend fun run() {
        vm.settingsStore.setThemeMode(mode)
    }
}
