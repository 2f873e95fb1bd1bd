/*
 * Applies a push opt-in change. It stores the flag first, then either drops this device's token
 * or, when a session exists, syncs it and writes the outcome into the view model's status text. It
 * reaches the store, the repositories and the state flow through the shared SettingsViewModel, so
 * it runs inside a coroutine, as setPushEnabled launches it.
 */
package app.settings

import kotlinx.coroutines.flow.update

/**
 * Saves the push opt-in, then unregisters or registers this device's token
 * and reports the outcome as the settings status message.
 */
internal class DeviceTokenRegistrationJob(
    private val vm: SettingsViewModel,
    private val enabled: Boolean,
) {
    suspend fun run() {
        // The flag is saved before any network step, so it stays stored even if unregistering or
        // syncing fails.
        vm.settingsStore.setPushEnabled(enabled)
        if (!enabled) {
            // Failures while unregistering are ignored.
            runCatching { vm.deviceTokenRepository.unregisterToken() }
            return
        }
        // With no session (sample preview), no sync is attempted, and the status explains why.
        if (!vm.authRepository.hasSession()) {
            vm.state.update {
                it.copy(
                    status = "Push isn’t available in sample preview.",
                )
            }
            return
        }
        // A thrown error sets the status to its message, or to the fallback when the message is
        // null. getOrNull then yields null, and the elvis return ends the job before the success
        // branch runs.
        val registered = runCatching { vm.deviceTokenRepository.syncToken() }
            .onFailure { err ->
                vm.state.update {
                    it.copy(
                        status = err.message ?: "Could not register device token.",
                    )
                }
            }
            .getOrNull() ?: return
        // syncToken's Boolean picks the message: true means registered, false means this install
        // can't receive push.
        if (registered) {
            vm.state.update {
                it.copy(
                    status = "This device is registered for notifications.",
                )
            }
        } else {
            vm.state.update {
                it.copy(
                    status = "Push notifications aren’t available on this install.",
                )
            }
        }
    }
}
