package session

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import app.chat2.AgentProfile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/**
 * The signed-in agent: the API token and the stored profile, kept in SharedPreferences.
 *
 * While biometric unlock holds the token encrypted ("biometric_token_cipher"), the plain "token"
 * entry stays absent and the session is only signed in after an unlock puts the token in memory.
 */
@Singleton
class SessionStore @Inject constructor(
    @ApplicationContext context: Context,
    private val json: Json,
) {
    val prefs: SharedPreferences = context.getSharedPreferences("sendchat_session", Context.MODE_PRIVATE)

    /** The token in use; set from the plain entry at start, or by a biometric unlock. */
    @Volatile
    var token: String? = prefs.getString("token", null)?.takeUnless { it.isBlank() }

    @Volatile
    var signedIn: Boolean = token != null

    @Volatile
    private var cachedProfile: AgentProfile? = readProfile()

    private val _state = MutableStateFlow(if (hasSession()) cachedProfile else null)

    /** The profile while signed in, null when signed out or locked. */
    val state: StateFlow<AgentProfile?> = _state.asStateFlow()
    val session: StateFlow<AgentProfile?> get() = state

    fun token(): String? = token?.takeUnless { it.isBlank() }
    fun currentToken(): String? = token()
    fun sessionKey(): String? = token()
    fun currentSessionId(): String? = token()

    fun hasSession(): Boolean = signedIn && token() != null
    fun isLoggedIn(): Boolean = hasSession()
    fun isSignedIn(): Boolean = hasSession()
    fun isEmpty(): Boolean = !hasSession()

    fun hasStoredToken(): Boolean = !prefs.getString("token", null).isNullOrBlank()
    fun isBiometricEnabled(): Boolean = prefs.getBoolean("biometric_unlock", false)
    fun hasBiometricToken(): Boolean =
        prefs.getString("biometric_token_cipher", null) != null && prefs.getString("biometric_token_iv", null) != null

    fun profile(): AgentProfile? = cachedProfile
    fun currentProfile(): AgentProfile? = profile()
    fun loadProfile(): AgentProfile? = profile()
    fun loadSession(): AgentProfile? = profile()
    fun currentSession(): AgentProfile? = profile()
    fun currentAgent(): AgentProfile? = profile()
    fun currentAgentOrNull(): AgentProfile? = profile()

    /** Stores the token and profile and signs in; an encrypted token keeps the plain entry absent. */
    fun save(token: String, profile: AgentProfile) {
        this.token = token
        signedIn = true
        cachedProfile = profile
        val editor = prefs.edit()
            .putString("profile", json.encodeToString(AgentProfile.serializer(), profile))
            .putString("email", profile.email)
        if (!hasBiometricToken()) editor.putString("token", token)
        editor.apply()
        notifyChanged()
    }

    fun saveSession(token: String, profile: AgentProfile) = save(token, profile)
    fun saveProfile(token: String, profile: AgentProfile) = save(token, profile)
    fun saveAgent(token: String, profile: AgentProfile) = save(token, profile)

    /** Signs out: the token, profile and biometric copy go; the e-mail and FCM token stay. */
    fun clear() {
        token = null
        signedIn = false
        cachedProfile = null
        prefs.edit()
            .remove("token")
            .remove("profile")
            .remove("biometric_unlock")
            .remove("biometric_token_cipher")
            .remove("biometric_token_iv")
            .apply()
        notifyChanged()
    }

    /** Publishes the current session after the token or signed-in flag was changed directly. */
    fun notifyChanged() {
        _state.value = if (hasSession()) cachedProfile else null
    }

    private fun readProfile(): AgentProfile? =
        prefs.getString("profile", null)?.let {
            runCatching { json.decodeFromString(AgentProfile.serializer(), it) }.getOrNull()
        }

    companion object {
        /** Decodes a Base64 (NO_WRAP) preference value; null when absent or malformed. */
        fun decodeBase64(value: String?): ByteArray? =
            value?.let { runCatching { Base64.decode(it, Base64.NO_WRAP) }.getOrNull() }
    }
}
