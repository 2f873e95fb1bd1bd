package app.settings

/**
 * Persists the notifications-enabled flag through the settings store.
 */
internal class SaveNotificationsEnabledJob(
    private val vm: SettingsViewModel,
    private val enabled: Boolean,
) {
    /**
     * Only persists the flag; no status message or token change follows.
     */
    suspend fun run() {
        vm.settingsStore.setNotificationsEnabled(enabled)
    }
}
