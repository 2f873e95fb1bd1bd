/*
 * Shows an optional sample alert, saves the notification prefs through the repository using the
 * caller's transform, and turns the result into savedMessage.
 */
package app.settings

import app.auth.ErrorResult
import app.auth.SampleSaved
import app.auth.SavedOnDevice
import app.auth.SavedState
import click.sendchat.agent.data.model.NotificationPrefs
import kotlinx.coroutines.flow.update

internal suspend fun savePrefsJob(
    sample: String?,
    viewModel: SettingsViewModel,
    update: (NotificationPrefs) -> NotificationPrefs,
) {
    if (sample != null) {
        val alert = viewModel.inAppAlert
        // The alert is posted to the alert's handler instead of being shown directly.
        alert.handler.post { alert.show(sample) }
    }
    // There is no else branch, so each result kind must map to its own message.
    val message = when (val r = viewModel.authRepository.updateNotificationPrefs(transform = update)) {
        is SavedState -> "Notification preferences saved."
        SavedOnDevice -> "Notification preferences saved on this device."
        SampleSaved -> "Saved on this device (sample preview)."
        is ErrorResult -> r.message
    }
    viewModel.state.update { it.copy(savedMessage = message) }
}
