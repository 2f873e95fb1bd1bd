package app.biometric

/**
 * Defaults give a blank form; fieldErrors maps a field name to its messages.
 */
public data class SignUpUiState(
    val name: String = "",
    val email: String = "",
    val password: String = "",
    val passwordConfirmation: String = "",
    val workspaceName: String = "",
    val apiBaseUrl: String = "https://backend.example/api/agent",
    val loading: Boolean = false,
    val fieldErrors: Map<String, List<String>> = emptyMap(),
    val error: String? = null,
    val signedUp: Boolean = false,
    val showWidgetOnboarding: Boolean = false,
)
