/*
 * Turns BiometricPrompt callbacks into a single AuthResult that resumes a suspended coroutine.
 * Error codes become either a cancellation or an Error with a user-facing message, and success
 * carries the cipher from the crypto object when one was used. Each handler checks that the
 * continuation is still active first, so a cancelled or already-resumed caller is not resumed
 * again.
 */
package biometric2

import androidx.biometric.BiometricPrompt
import biometric.AuthCancelled
import biometric.AuthResult
import biometric.AuthSuccessResult
import biometric.Error
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class BiometricAuthCallback(private val continuation: CancellableContinuation<AuthResult>) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        if (!continuation.isActive) return
        val mapped = when (errorCode) {
            BiometricPrompt.ERROR_NEGATIVE_BUTTON,
            BiometricPrompt.ERROR_CANCELED,
            BiometricPrompt.ERROR_USER_CANCELED -> AuthCancelled
            BiometricPrompt.ERROR_LOCKOUT,
            BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> Error("Too many attempts. Sign in with your password, or try biometrics later.")
            BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL,
            BiometricPrompt.ERROR_NO_BIOMETRICS -> Error("Add a fingerprint, face, or screen lock in Android settings first.")
            BiometricPrompt.ERROR_HW_UNAVAILABLE,
            BiometricPrompt.ERROR_HW_NOT_PRESENT -> Error("This device doesn\u2019t support biometric unlock.")
            else -> Error(errString.toString().ifBlank { "Biometrics aren\u2019t available right now. Sign in with your password." })
        }
        continuation.resume(mapped)
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        if (continuation.isActive) continuation.resume(AuthSuccessResult(result.cryptoObject?.cipher))
    }
}
