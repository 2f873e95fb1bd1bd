/*
 * Immutable login screen snapshot: typed credentials, API base URL, loading and error, session
 * flags, biometric status and pending prompt.
 */
package app.auth.ui

import biometric.BiometricPromptRequest
import biometric.BiometricStatus

data class LoginUiState(
    val email: String,
    val password: String,
    val apiBaseUrl: String,
    val loading: Boolean,
    val error: String?,
    val loggedIn: Boolean,
    val lockedSession: Boolean,
    val biometricSupport: BiometricStatus,
    val biometricPrompt: BiometricPromptRequest?,
)
