package app.biometric

import app.chat.model.FieldKey

/**
 * Defaults give a blank form; fieldErrors maps a field to its message.
 */
public data class SignUpUiState(
    val name: String = "",
    val email: String = "",
    val password: String = "",
    val passwordConfirmation: String = "",
    val workspaceName: String = "",
    val apiBaseUrl: String = "https://backend.example/api/agent",
    val loading: Boolean = false,
    val fieldErrors: Map<FieldKey, String> = emptyMap(),
    val error: String? = null,
    val signedUp: Boolean = false,
    val showWidgetOnboarding: Boolean = false,
)
