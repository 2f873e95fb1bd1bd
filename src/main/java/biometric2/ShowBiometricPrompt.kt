/*
 * Shows a biometric prompt from a coroutine and reports the outcome through a callback. It finds a
 * FragmentActivity, builds the prompt with a BiometricAuthCallback bound to a cancellable
 * continuation, and suspends until that callback, a start-up exception or cancellation ends the
 * wait. On cancellation the prompt goes to PromptCancellationHandler.
 */
package biometric2

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Handler
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import biometric.AuthResult
import biometric.BiometricPromptRequest
import biometric.Error
import androidx.core.os.ExecutorCompat
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun showBiometricPrompt(promptRequest: BiometricPromptRequest?, activityContext: Context, callback: (AuthResult) -> Unit) {
    // A null request returns without ever invoking the callback.
    val promptRequest = promptRequest ?: return

    // Follows baseContext through ContextWrapper layers; the sequence stops at the first context
    // that is not a wrapper.
    val activity = generateSequence(activityContext) { (it as? ContextWrapper)?.baseContext }
        .firstOrNull { it is FragmentActivity } as? FragmentActivity

    if (activity == null) {
        callback.invoke(
            Error("Biometrics aren\u2019t available right now. Sign in with your password.")
        )
        return
    }

    // Suspend until the prompt delivers a result
    val result = suspendCancellableCoroutine<AuthResult> { continuation ->
        val executor: Executor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.mainExecutor
        } else {
            // Context.mainExecutor needs API 28, so older versions wrap the main looper in a
            // Handler-backed executor.
            ExecutorCompat.create(Handler(activity.mainLooper))
        }
        val authCallback = BiometricAuthCallback(continuation)
        val prompt = BiometricPrompt(activity, executor, authCallback)

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(promptRequest.title)
            .setSubtitle("Use fingerprint, face, or your device screen lock")
            .setAllowedAuthenticators(promptRequest.authenticators)
            .setConfirmationRequired(false)

        // The negative button is only set when DEVICE_CREDENTIAL is not allowed
        if ((promptRequest.authenticators and BiometricManager.Authenticators.DEVICE_CREDENTIAL) == 0) {
            // PromptInfo.build throws if negative button text is set while device credential is
            // allowed.
            promptInfo.setNegativeButtonText(promptRequest.negativeButton)
        }

        // An exception from building or starting the prompt becomes an Error result instead of
        // escaping the coroutine.
        val error = runCatching {
            promptRequest.cipher?.let {
                prompt.authenticate(promptInfo.build(), BiometricPrompt.CryptoObject(it))
            } ?: prompt.authenticate(promptInfo.build())
        }.exceptionOrNull()
        error?.let {
            if (continuation.isActive) continuation.resume(
                Error(
                    it.message ?: "Biometrics aren\u2019t available right now. Sign in with your password."
                )
            )
        }

        continuation.invokeOnCancellation(PromptCancellationHandler(prompt))
    }

    callback.invoke(result)
}
