/*
 * Drives the settings screen from one MutableStateFlow of SettingsUiState, which collectors, jobs
 * and user actions all update through copy. On creation it launches collectors for stored settings
 * and the session profile, plus the realtime, session and connection jobs, then reads the
 * biometric status once. Simple actions hand off to small job classes that receive the view model
 * and use its public store and repositories. Enabling biometric unlock takes two calls:
 * setBiometricUnlock prepares a prompt request and places it in state, then onBiometricResult
 * receives the prompt's outcome and stores the token and flags.
 */
package app.settings

import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import app.auth.DeviceTokenManager
import app.auth.ReplyError
import app.chat2.AgentProfile
import app.chat2.VisitorEvents
import app.realtime.NotificationSoundPlayer
import app.realtime.ReverbConnector
import biometric.AuthCancelled
import biometric.AuthResult
import biometric.AuthSuccessResult
import biometric.BiometricStatus
import biometric.Error
import biometric.Failed
import biometric.PromptPurpose
import biometric.Ready
import click.sendchat.agent.data.model.NotificationPrefs
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.crypto.Cipher
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import session.SettingsStore
import settings.ThemeMode

@HiltViewModel
class SettingsViewModel @Inject constructor(
    val settingsStore: SettingsStore,
    val authRepository: AuthRepository,
    val deviceTokenRepository: DeviceTokenManager,
    val realtimeClient: ReverbConnector,
    val inAppAlert: NotificationSoundPlayer,
) : ViewModel() {

    /**
     * This is the state before the first settings emission. useSampleData is taken from hasSession
     * once, at construction.
     */
    internal val state = MutableStateFlow(
        SettingsUiState(
            apiBaseUrl = "https://lumora.example/api/agent",
            useSampleData = !authRepository.hasSession(),
        ),
    )
    /**
     * This is the read-only view for the UI. Jobs in this package write through state, which is
     * internal.
     */
    val uiState = state.asStateFlow()

    init {
        // Each collector gets its own launch because collect suspends until viewModelScope is
        // cancelled; a single coroutine would never reach the second collector.
        viewModelScope.launch { collectSettings() }
        viewModelScope.launch { collectProfile() }
        viewModelScope.launch { observeRealtimeJob(this@SettingsViewModel) }
        viewModelScope.launch { sessionWatchJob(this@SettingsViewModel) }
        viewModelScope.launch { observeConnectionStateJob(this@SettingsViewModel) }
        // This runs synchronously during construction, so the first state the UI sees already
        // carries the biometric flags.
        refreshBiometricAvailability()
    }

    /** Mirrors the stored settings: API base URL, push opt-in, theme and notification preferences. */
    private suspend fun collectSettings() {
        // The locale region is read again on every emission. For example, "US" is kept, while ""
        // or a numeric region such as "419" becomes null.
        settingsStore.settings.collect { settings ->
            // Only two-letter region codes are kept.
            val country = Locale.getDefault().country
            state.update {
                it.copy(
                    apiBaseUrl = settings.apiBaseUrl,
                    pushEnabled = settings.pushMobileEnabled,
                    agentCountry = if (country.length == 2) country else null,
                    themeMode = settings.theme,
                    notificationPrefs = settings.notificationPrefs,
                )
            }
        }
    }

    /** Mirrors the signed-in agent's profile: name, email, workspace, plan and availability. */
    private suspend fun collectProfile() {
        // This runs for every session emission, including null, so signing out clears availability
        // and the plan name.
        authRepository.sessionStore.state.collect { profile: AgentProfile? ->
            state.update { current ->
                // Blank profile values keep the current ones; a missing plan becomes "". With a
                // null profile, entitlements, featureLabels and hasActiveSubscription keep their
                // current values, but availability becomes null.
                current.copy(
                    agentName = profile?.name?.takeIf { it.isNotBlank() } ?: current.agentName,
                    agentEmail = profile?.email?.takeIf { it.isNotBlank() } ?: current.agentEmail,
                    workspaceName = profile?.workspaceName?.takeIf { it.isNotBlank() } ?: current.workspaceName,
                    planName = profile?.planName ?: "",
                    entitlements = profile?.entitlements ?: current.entitlements,
                    featureLabels = profile?.featureLabels ?: current.featureLabels,
                    hasActiveSubscription = profile?.hasActiveSubscription ?: current.hasActiveSubscription,
                    availability = profile?.availability,
                )
            }
        }
    }

    /**
     * Called at init and after every biometric change, so the toggle reflects both the device
     * status and the stored preference.
     */
    fun refreshBiometricAvailability() {
        val status = authRepository.biometric.status()
        state.update {
            // The toggle shows as on only if the stored preference, false when absent, is set and
            // a session exists. Any status but Unsupported counts as available.
            it.copy(
                biometricSupported = status != BiometricStatus.Unsupported,
                biometricEnabled = authRepository.biometric.sessionStore.prefs.getBoolean("biometric_unlock", false) &&
                    authRepository.hasSession(),
                biometricEnrolled = status.isReady(),
            )
        }
    }

    /** Each time the screen shows, the workspace (/me) is refreshed, within the repository's throttle. */
    fun onScreenShown() {
        viewModelScope.launch { authRepository.refreshWorkspace(force = false) }
    }

    /** Pull to refresh: reloads the profile, plan and features from the server. */
    fun refresh() {
        viewModelScope.launch {
            // refreshing is set before the suspending call and cleared after it. The error is
            // replaced only when the outcome is a ReplyError; otherwise the previous error stays.
            state.update { it.copy(refreshing = true) }
            val outcome = authRepository.refreshWorkspace(force = true)
            state.update { it.copy(refreshing = false, error = (outcome as? ReplyError)?.message ?: it.error) }
        }
    }

    fun onApiBaseUrl(apiBaseUrl: String) {
        // Each edit clears the error. Nothing is persisted until saveApiBaseUrl runs.
        state.update { it.copy(apiBaseUrl = apiBaseUrl, error = null) }
    }

    /** Stores the edited URL, normalized; the next API call uses it. */
    fun saveApiBaseUrl() {
        state.update { it.copy(isSaving = true) }
        // isSaving is true only during this non-suspending call. The field is then reloaded from
        // settingsStore.settings.value, so it shows what the store holds after the set.
        settingsStore.setApiBaseUrl(state.value.apiBaseUrl)
        state.update { it.copy(isSaving = false, apiBaseUrl = settingsStore.settings.value.apiBaseUrl, savedMessage = "API base URL saved.") }
    }

    fun setPushEnabled(enabled: Boolean) {
        // Each toggle launches an independent job. Rapid toggles are neither cancelled nor ordered
        // against each other.
        viewModelScope.launch { DeviceTokenRegistrationJob(this@SettingsViewModel, enabled).run() }
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        viewModelScope.launch { SaveNotificationsEnabledJob(this@SettingsViewModel, enabled).run() }
    }

    fun logout() {
        viewModelScope.launch { logoutJob(this@SettingsViewModel) }
    }

    fun deleteAccount() {
        viewModelScope.launch { deleteAccountJob(this@SettingsViewModel) }
    }

    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch { ApplyThemeJob(this@SettingsViewModel, mode).run() }
    }

    fun setEventNotify(kind: String, enabled: Boolean) {
        // The lambda maps the current prefs to new prefs. The tone argument is null here, unlike
        // setEventTone, which passes the chosen tone along.
        viewModelScope.launch { savePrefsJob(null, this@SettingsViewModel) { PrefsAction(0, kind, enabled)(it) as NotificationPrefs } }
    }

    fun setEventSound(kind: String, enabled: Boolean) {
        viewModelScope.launch { savePrefsJob(null, this@SettingsViewModel) { PrefsAction(1, kind, enabled)(it) as NotificationPrefs } }
    }

    /** Saves the event's tone; the chosen tone plays as a sample. */
    fun setEventTone(kind: String, tone: String) {
        viewModelScope.launch {
            savePrefsJob(tone, this@SettingsViewModel) { prefs ->
                val tones = prefs.resolvedTones
                // The event name from findEvent picks the field to change. A null result defaults
                // to "visitor_message", and any name other than arrived or left also updates
                // visitorMessage; for example, a kind found as "visitor_left" sets only
                // visitorLeft.
                prefs.copy(
                    tones = when (VisitorEvents.findEvent(kind) ?: "visitor_message") {
                        "visitor_arrived" -> tones.copy(visitorArrived = tone)
                        "visitor_left" -> tones.copy(visitorLeft = tone)
                        else -> tones.copy(visitorMessage = tone)
                    },
                )
            }
        }
    }

    fun previewTone(tone: String) {
        inAppAlert.playSoundPreview(tone)
    }

    fun setAvailable(online: Boolean) {
        // A second presence save is ignored while one is running. online true sends "online" and
        // false sends "away", the same string the availability row checks.
        if (!state.value.savingAvailability) {
            val status = if (online) "online" else "away"
            viewModelScope.launch { setPresenceJob(this@SettingsViewModel, status) }
        }
    }

    /** Closes an open biometric prompt request without a result. */
    fun cancel() {
        state.update { it.copy(biometricPrompt = null, biometricBusy = false) }
    }

    fun setBiometricUnlock(enable: Boolean) {
        // Turning unlock off moves the session token back to plain storage. The token stays in
        // memory, is written under "token" if non-blank, and the encrypted copy and its IV are
        // removed.
        if (!enable) {
            val biometric = authRepository.biometric
            val store = biometric.sessionStore
            val token = store.currentToken()
            store.token = token
            // signedIn is true only for a non-blank token.
            store.signedIn = !(token == null || token.isBlank())
            val editor = store.prefs.edit()
                .putBoolean("biometric_unlock", false)
                .remove("biometric_token_cipher")
                .remove("biometric_token_iv")
            if (token != null && !token.isBlank()) {
                editor.putString("token", token)
            }
            // commit writes synchronously, so the listeners notified next read the updated prefs.
            editor.commit()
            store.notifyChanged()
            // The keystore key is deleted only after the prefs stop referring to the ciphertext it
            // protected.
            biometric.crypto.deleteKey()
            refreshBiometricAvailability()
            // The confirmation goes into the error field, which this screen also uses for status
            // text.
            state.update { it.copy(error = "Unlock with biometrics is off.") }
        } else if (!authRepository.hasSession()) {
            state.update { it.copy(error = "Biometric unlock is for real agent accounts, not sample preview.") }
        } else {
            val status = authRepository.biometric.status()
            val fallback = "Couldn\u2019t enable biometric unlock. Your password still works."
            if (!status.isReady()) {
                // A not-ready status fails at once with statusMessage's text, or with the fallback
                // when that is null.
                state.update { it.copy(biometricBusy = false, error = statusMessage(status) ?: fallback) }
            } else {
                val biometric = authRepository.biometric
                val keystore = biometric.crypto
                val token = biometric.sessionStore.currentToken()
                // The labeled run block yields either Ready or Failed; each return@prepare leaves
                // only this block, not the function.
                val prepared = run prepare@{
                    if (token == null || token.isBlank()) {
                        return@prepare Failed(fallback)
                    }
                    // The status is read again inside prepare, and a not-ready result there also
                    // ends in Failed.
                    val currentStatus = biometric.status()
                    if (!currentStatus.isReady()) {
                        return@prepare Failed(statusMessage(currentStatus) ?: fallback)
                    }
                    var cipher: Cipher? = null
                    // Only strong biometrics bind the stored token to a keystore cipher.
                    if (currentStatus == BiometricStatus.ReadyStrong) {
                        val created = runCatching {
                            keystore.ensureKey()
                            keystore.encryptCipher()
                        }
                        val error = created.exceptionOrNull()
                        if (error != null) {
                            Log.w("SendchatBiometric", "Encrypt cipher failed", error)
                            // If creating the key or the cipher throws, the key is deleted before
                            // the attempt fails.
                            keystore.deleteKey()
                            return@prepare Failed(fallback)
                        }
                        cipher = created.getOrNull()
                    }
                    Ready(biometric.buildPrompt(PromptPurpose.Enable, cipher, "Enable biometric unlock", "Cancel"))
                }
                when (prepared) {
                    is Ready -> {
                        // biometricBusy stays true until onBiometricResult or cancel resets it.
                        state.update { it.copy(biometricBusy = true, biometricPrompt = prepared.request, error = null) }
                    }
                    is Failed -> {
                        refreshBiometricAvailability()
                        state.update { it.copy(biometricBusy = false, error = prepared.message) }
                    }
                }
            }
        }
    }

    fun onBiometricResult(result: AuthResult) {
        // The prompt request is cleared first, whatever the outcome, so the UI does not show it
        // again.
        state.update { it.copy(biometricPrompt = null) }
        when (result) {
            is AuthSuccessResult -> {
                val biometric = authRepository.biometric
                val cipher = result.cipher
                // The token is read again at result time. A missing or blank token leaves enabled
                // false and shows the failure text.
                val token = biometric.sessionStore.currentToken()?.takeIf { !it.isBlank() }
                var enabled = false
                if (token != null) {
                    if (cipher != null) {
                        val encrypted = runCatching {
                            // doFinal encrypts the UTF-8 token with the cipher the prompt
                            // authenticated, and cipher.iv is read afterwards. A thrown error is
                            // logged and leaves enabled false.
                            Pair(cipher.doFinal(token.toByteArray(Charsets.UTF_8)), cipher.iv)
                        }
                        encrypted.exceptionOrNull()?.let { Log.w("SendchatBiometric", "Biometric encrypt failed", it) }
                        val pair = encrypted.getOrNull()
                        if (pair != null) {
                            val store = biometric.sessionStore
                            val currentToken = store.currentToken()
                            if (currentToken != null) {
                                store.token = currentToken
                                store.signedIn = true
                                // Ciphertext and IV are stored as Base64 without line wraps, and
                                // the plain "token" entry is removed, so only the encrypted copy
                                // remains.
                                store.prefs.edit()
                                    .putBoolean("biometric_unlock", true)
                                    .putString("biometric_token_cipher", Base64.encodeToString(pair.first, Base64.NO_WRAP))
                                    .putString("biometric_token_iv", Base64.encodeToString(pair.second, Base64.NO_WRAP))
                                    .remove("token")
                                    .commit()
                                store.notifyChanged()
                            }
                            enabled = true
                        }
                    } else {
                        // Without a cipher, only the unlock flag is set. The plain token stays
                        // stored, and signedIn follows hasStoredToken.
                        val store = biometric.sessionStore
                        store.signedIn = store.hasStoredToken()
                        store.prefs.edit().putBoolean("biometric_unlock", true).commit()
                        store.notifyChanged()
                        enabled = true
                    }
                }
                // The refresh picks up the new biometric_unlock preference for the toggle.
                refreshBiometricAvailability()
                state.update {
                    it.copy(
                        biometricBusy = false,
                        error = if (enabled) {
                            "Unlock with biometrics is on."
                        } else {
                            "Couldn\u2019t enable biometric unlock. Your password still works."
                        },
                    )
                }
            }
            AuthCancelled -> {
                // Cancelling changes no stored preference; it only resets the busy state and
                // reports the outcome.
                refreshBiometricAvailability()
                state.update { it.copy(biometricBusy = false, error = "Biometric unlock was not enabled.") }
            }
            is Error -> {
                refreshBiometricAvailability()
                state.update { it.copy(biometricBusy = false, error = result.message) }
            }
        }
    }

    /**
     * Maps each status to user-facing text. Ready statuses return null, so callers supply their
     * own fallback.
     */
    private fun statusMessage(status: BiometricStatus): String? = when (status) {
        BiometricStatus.ReadyStrong, BiometricStatus.ReadyWeak -> null
        BiometricStatus.NoneEnrolled -> "Add a fingerprint, face, or screen lock in Android settings first."
        BiometricStatus.Unsupported -> "This device doesn\u2019t support biometric unlock."
        BiometricStatus.Unavailable -> "Biometrics aren\u2019t available right now. Sign in with your password."
    }
}
