package biometric

/** A prompt request ready to show, or the message telling why none can be shown. */
sealed interface PrepareResult

data class Ready(val request: BiometricPromptRequest) : PrepareResult

data class Failed(val message: String) : PrepareResult
