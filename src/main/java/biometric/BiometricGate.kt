package biometric

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.crypto.Cipher
import javax.inject.Inject
import javax.inject.Singleton
import session.SessionStore

/**
 * The device side of biometric unlock: what the sensor offers, the key that guards the stored
 * token, and the prompt requests.
 */
@Singleton
class BiometricGate @Inject constructor(
    @ApplicationContext private val context: Context,
    val sessionStore: SessionStore,
) {
    val crypto: BiometricCrypto = BiometricCrypto

    fun status(): BiometricStatus {
        val manager = BiometricManager.from(context)
        if (manager.canAuthenticate(Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
            return BiometricStatus.ReadyStrong
        }
        return when (manager.canAuthenticate(Authenticators.BIOMETRIC_WEAK or Authenticators.DEVICE_CREDENTIAL)) {
            BiometricManager.BIOMETRIC_SUCCESS -> BiometricStatus.ReadyWeak
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> BiometricStatus.NoneEnrolled
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE,
            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> BiometricStatus.Unsupported
            else -> BiometricStatus.Unavailable
        }
    }

    /** A cipher needs a strong biometric; without one the screen lock may stand in. */
    fun buildPrompt(purpose: PromptPurpose, cipher: Cipher?, title: String, negativeButton: String): BiometricPromptRequest =
        BiometricPromptRequest(
            title = title,
            negativeButton = negativeButton,
            authenticators = if (cipher != null) {
                Authenticators.BIOMETRIC_STRONG
            } else {
                Authenticators.BIOMETRIC_WEAK or Authenticators.DEVICE_CREDENTIAL
            },
            cipher = cipher,
        )

    /** Turns biometric unlock off for a new session: the flag, the encrypted token and the key go. */
    fun disableBiometric() {
        sessionStore.prefs.edit()
            .putBoolean("biometric_unlock", false)
            .remove("biometric_token_cipher")
            .remove("biometric_token_iv")
            .commit()
        crypto.deleteKey()
    }

    /** The encrypted token can no longer be read: it is dropped with the flag and the key. */
    fun clearBiometricToken() {
        disableBiometric()
        sessionStore.notifyChanged()
    }

    fun onKeyInvalidated() {
        clearBiometricToken()
    }
}
