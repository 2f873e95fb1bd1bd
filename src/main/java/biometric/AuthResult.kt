package biometric

import javax.crypto.Cipher

/** The outcome of one biometric prompt. */
sealed interface AuthResult

/** The cipher is null when the prompt ran without a CryptoObject. */
data class AuthSuccessResult(val cipher: Cipher?) : AuthResult

data object AuthCancelled : AuthResult

data class Error(val message: String) : AuthResult
