package app.settings

import settings.ThemeMode
import biometric.BiometricPromptRequest
import click.sendchat.agent.data.model.Entitlements
import click.sendchat.agent.data.model.NotificationPrefs

/**
 * Every field has a default; realtimeStatus is written by two collectors, and the last emission wins.
 */
data class SettingsUiState(
    val apiBaseUrl: String = "",
    val pushEnabled: Boolean = false,
    val useSampleData: Boolean = false,
    val agentName: String = "",
    val agentEmail: String = "",
    val workspaceName: String = "",
    val planName: String = "",
    val agentCountry: String? = null,
    val themeMode: ThemeMode = ThemeMode.AUTO,
    val notificationPrefs: NotificationPrefs = NotificationPrefs(),
    val entitlements: Entitlements = Entitlements(),
    val featureLabels: List<String> = emptyList(),
    val hasActiveSubscription: Boolean = false,
    val biometricSupported: Boolean = false,
    val biometricEnabled: Boolean = false,
    val biometricEnrolled: Boolean = false,
    val biometricPrompt: BiometricPromptRequest? = null,
    val refreshing: Boolean = false,
    val loggedOut: Boolean = false,
    val savedMessage: String? = null,
    val realtimeStatus: String = "",
    val realtimeStatusDetail: String = "",
    val availability: String? = null,
    val savingAvailability: Boolean = false,
    /** Outcome of the last push registration change. */
    val status: String? = null,
    val error: String? = null,
    /** A biometric enable prompt is open. */
    val biometricBusy: Boolean = false,
    /** The API base URL is being saved. */
    val isSaving: Boolean = false,
)
