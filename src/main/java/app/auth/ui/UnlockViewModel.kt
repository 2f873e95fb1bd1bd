/*
 * Drives the unlock and sign-in screen from one state flow holding the form fields, loading,
 * error, lock and biometric prompt. The initial state comes from the session store and the
 * biometric status. Password sign-in goes through sendAgentRequest. Biometric unlock takes two
 * steps: unlockWithBiometrics puts a prompt request into state, and after the UI shows it,
 * onBiometricResult restores the stored token and launches a session check.
 */
package app.auth.ui

import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import biometric.AuthCancelled
import biometric.AuthResult
import biometric.AuthSuccessResult
import biometric.BiometricCrypto
import biometric.Error
import biometric.Failed
import biometric.PromptPurpose
import biometric.Ready
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import session.SessionStore
import session.SettingsStore

@HiltViewModel
class UnlockViewModel @Inject constructor(
    val authRepository: AuthRepository,
    val settingsStore: SettingsStore,
) : ViewModel() {
    var biometricPromptShown: Boolean = false
    /**
     * The single source of screen state; uiState exposes the same flow read-only for the UI.
     */
    val mutableUiState: MutableStateFlow<LoginUiState>
    val uiState: StateFlow<LoginUiState>

    init {
        val loggedIn = authRepository.sessionStore.isLoggedIn()
        val biometrics = authRepository.biometric
        // A blank stored e-mail counts as no e-mail
        val email = biometrics.sessionStore.prefs.getString("email", null)?.takeUnless { it.isBlank() } ?: ""
        // When biometrics are enabled, the screen starts as a locked session.
        val lockedSession = biometrics.sessionStore.isBiometricEnabled()
        val biometricSupport = biometrics.status()

        // The password always starts empty, and the API base URL starts at a fixed default.
        mutableUiState = MutableStateFlow(
            LoginUiState(
                email = email,
                password = "",
                apiBaseUrl = "https://nimbus.example/api/agent",
                loading = false,
                error = null,
                loggedIn = loggedIn,
                lockedSession = lockedSession,
                biometricSupport = biometricSupport,
                biometricPrompt = null
            )
        )
        uiState = mutableUiState.asStateFlow()

        // Launched after both flows are assigned, because loadInitialState receives the whole view
        // model.
        viewModelScope.launch { loadInitialState(this@UnlockViewModel) }
    }

    /**
     * Prepares the biometric prompt request and stores it in state, or records a failure message;
     * it does not run the prompt itself.
     */
    fun unlockWithBiometrics() {
        val biometrics = authRepository.biometric
        val sessionStore = biometrics.sessionStore
        val biometricEnabled = sessionStore.isBiometricEnabled()
        // Generic failure text, replaced only when the cipher setup fails because the key was
        // invalidated.
        var message = "Couldn\u2019t unlock with biometrics. Sign in with your password."

        // The labelled returns yield one Ready or Failed value, so state is updated in a single
        // place below.
        val result = run {
            if (!biometricEnabled) {
                return@run Failed("Couldn\u2019t unlock with biometrics. Sign in with your password.")
            }
            val support = biometrics.status()
            if (!support.isReady()) {
                // Ordinals 0 and 1 give no specific reason and fall back to the unavailable
                // message; an ordinal beyond 4 throws.
                val reason = when (support.ordinal) {
                    0, 1 -> null
                    2 -> "Add a fingerprint, face, or screen lock in Android settings first."
                    3 -> "This device doesn\u2019t support biometric unlock."
                    4 -> "Biometrics aren\u2019t available right now. Sign in with your password."
                    else -> throw NoWhenBranchMatchedException()
                }
                return@run Failed(reason ?: "Biometrics aren\u2019t available right now. Sign in with your password.")
            }

            // Stays null when no token is stored, so buildPrompt then receives a null cipher.
            var cipher: Cipher? = null
            if (sessionStore.hasBiometricToken()) {
                // A null IV fails at once, because the GCM cipher can't be initialised without it.
                val iv = SessionStore.decodeBase64(sessionStore.prefs.getString("biometric_token_iv", null))
                    ?: return@run Failed("Couldn\u2019t unlock with biometrics. Sign in with your password.")
                val cipherResult = runCatching {
                    Cipher.getInstance("AES/GCM/NoPadding").also {
                        // The 128 is the GCM tag length in bits. The cipher is only initialised
                        // here; decryption happens later with the cipher that the prompt result
                        // carries.
                        it.init(Cipher.DECRYPT_MODE, BiometricCrypto.secretKey(), GCMParameterSpec(128, iv))
                    }
                }
                val error = cipherResult.exceptionOrNull()
                if (error != null) {
                    Log.w("NimbusBiometric", "Decrypt cipher failed", error)
                    // The stored token is cleared on any setup failure, not only on key
                    // invalidation.
                    biometrics.clearBiometricToken()
                    // A permanently invalidated key anywhere in the cause chain means enrolled biometrics changed
                    var cause: Throwable? = error
                    while (cause != null) {
                        if (cause is KeyPermanentlyInvalidatedException) {
                            message = "Biometrics changed on this device. Sign in with your password."
                            break
                        }
                        cause = cause.cause
                    }
                    return@run Failed(message)
                }
                cipher = cipherResult.getOrThrow()
            }
            Ready(biometrics.buildPrompt(PromptPurpose.Unlock, cipher, "Unlock Nimbus", "Use password"))
        }

        when (result) {
            is Ready -> mutableUiState.update {
                it.copy(error = null, biometricPrompt = result.request)
            }
            is Failed -> mutableUiState.update {
                // lockedSession is read again because clearBiometricToken may have changed whether
                // biometrics are enabled.
                it.copy(error = result.message, lockedSession = authRepository.biometric.sessionStore.isBiometricEnabled())
            }
        }
    }

    fun onEmail(email: String) {
        mutableUiState.update { it.copy(email = email, error = null) }
    }

    fun onPassword(password: String) {
        mutableUiState.update { it.copy(password = password, error = null) }
    }

    fun submit() {
        // Takes the snapshot now, so the launched request uses the fields as they were at the
        // moment of submit.
        val state = mutableUiState.value
        viewModelScope.launch { sendAgentRequest(this@UnlockViewModel, state) }
    }

    /**
     * Handles the prompt result of unlockWithBiometrics. The prompt is cleared from state first in
     * every branch, so the same request is not shown again.
     */
    fun onBiometricResult(authResult: AuthResult) {
        mutableUiState.update { it.copy(biometricPrompt = null) }
        when (authResult) {
            is AuthSuccessResult -> {
                val biometric = authRepository.biometric
                val store = biometric.sessionStore
                // A stored ciphertext means the token needs the prompt's cipher to decrypt;
                // without one, the plain "token" preference is tried instead.
                val ciphertext = SessionStore.decodeBase64(store.prefs.getString("biometric_token_cipher", null))
                var restored = true
                if (ciphertext != null) {
                    val cipher = authResult.cipher
                    if (cipher != null) {
                        // The catch turns a bad ciphertext or key into a failed unlock rather than
                        // a crash.
                        val decrypted = runCatching { String(cipher.doFinal(ciphertext), Charsets.UTF_8) }
                        val error = decrypted.exceptionOrNull()
                        if (error != null) {
                            Log.w("SendchatBiometric", "Biometric decrypt failed", error)
                            // An invalidated key may surface as the error itself or anywhere in its causes.
                            var invalidated = error is KeyPermanentlyInvalidatedException
                            var cause = error.cause
                            while (!invalidated && cause != null) {
                                invalidated = cause is KeyPermanentlyInvalidatedException
                                cause = cause.cause
                            }
                            if (invalidated) {
                                // Only key invalidation reaches onKeyInvalidated; other decrypt
                                // errors just fail this attempt.
                                biometric.onKeyInvalidated()
                            }
                        }
                        // A blank decrypted string counts as a failed decrypt.
                        val token = decrypted.getOrNull()?.takeUnless { it.isBlank() }
                        if (token != null) {
                            // Both branches set the token, then the signed-in flag, then notify
                            // listeners of the change.
                            store.token = token
                            store.signedIn = true
                            store.notifyChanged()
                        } else {
                            restored = false
                        }
                    } else {
                        restored = false
                    }
                } else {
                    // Used when no encrypted token is stored: a non-blank plain token is restored
                    // as it is.
                    val token = store.prefs.getString("token", null)?.takeUnless { it.isBlank() }
                    if (token != null) {
                        store.token = token
                        store.signedIn = true
                        store.notifyChanged()
                    } else {
                        restored = false
                    }
                }
                if (restored) {
                    // The session check (GET /me) is launched before the lock is lifted; loggedIn
                    // takes the screen on to main.
                    viewModelScope.launch { LoginSessionCheck(this@UnlockViewModel)() }
                    mutableUiState.update { it.copy(lockedSession = false, loggedIn = true, error = null) }
                } else {
                    mutableUiState.update {
                        it.copy(error = "Couldn\u2019t unlock with biometrics. Sign in with your password.")
                    }
                }
            }
            // Cancelling leaves lockedSession unchanged, so the screen stays locked and shows a
            // password hint.
            AuthCancelled -> {
                mutableUiState.update { it.copy(error = "Use your password to sign in.") }
            }
            is Error -> {
                // A prompt error shows its own message unchanged.
                mutableUiState.update { it.copy(error = authResult.message) }
            }
        }
    }
}

/**
 * Follows the settings for as long as the view model lives, so the form uses the API base URL set
 * there.
 */
private suspend fun loadInitialState(viewModel: UnlockViewModel) {
    LoginStateCollector(viewModel)()
}
