package biometric2

import androidx.biometric.BiometricPrompt

/** Closes the prompt when the coroutine waiting for its result is cancelled. */
internal class PromptCancellationHandler(private val prompt: BiometricPrompt) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        prompt.cancelAuthentication()
    }
}
