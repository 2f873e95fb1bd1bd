package app.settings

import app.chat2.ThemeMode
import biometric.BiometricPromptRequest
import click.sendchat.agent.data.model.Entitlements
import click.sendchat.agent.data.model.NotificationPrefs

/**
 * Only biometricPrompt has a default (null), so every other field must be given when building the
 * state; realtimeStatus is written by two collectors, and the last emission wins.
 */
data class SettingsUiState(
    val apiBaseUrl: String,
    val pushEnabled: Boolean,
    val useSampleData: Boolean,
    val agentName: String,
    val agentEmail: String,
    val workspaceName: String,
    val planName: String,
    val agentCountry: String?,
    val themeMode: ThemeMode,
    val notificationPrefs: NotificationPrefs,
    val entitlements: Entitlements,
    val featureLabels: List<String>,
    val hasActiveSubscription: Boolean,
    val biometricSupported: Boolean,
    val biometricEnabled: Boolean,
    val biometricEnrolled: Boolean,
    val biometricPrompt: BiometricPromptRequest? = null,
    val refreshing: Boolean,
    val loggedOut: Boolean,
    val savedMessage: String?,
    val realtimeStatus: String,
    val realtimeStatusDetail: String,
    val availability: String?,
    val savingAvailability: Boolean,
)
