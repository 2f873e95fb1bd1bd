package biometric

import javax.crypto.Cipher

/**
 * One prompt to show. A non-null cipher is handed to the prompt as its CryptoObject.
 */
data class BiometricPromptRequest(
    val title: String,
    val negativeButton: String,
    val authenticators: Int,
    val cipher: Cipher?,
)
