package app.chat.model

/**
 * The defaults mean no errors at all.
 */
data class SignUpErrors(val fields: Map<String, String> = emptyMap(), val general: String? = null)
