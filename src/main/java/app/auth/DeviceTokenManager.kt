package app.auth

import android.os.Build
import android.util.Log
import app.chat.ui.ApiClientFactory
import click.sendchat.agent.data.api.dto.DeviceTokenDeleteRequest
import click.sendchat.agent.data.api.dto.DeviceTokenRequest
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await
import session.SessionStore
import session.SettingsStore
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps this device's FCM token registered with the API for push notifications, and removes it
 * again on request.
 *
 * The token is persisted locally so it can still be used when a fresh fetch from
 * [FirebaseMessaging] fails.
 */
@Singleton
class DeviceTokenManager @Inject constructor(
        private val apiFactory: ApiClientFactory,
        val sessionStore: SessionStore,
        private val settingsStore: SettingsStore,
) {

    /** True only when a session exists AND the "mobile push" profile toggle is on. */
    suspend fun isPushEnabled(): Boolean {
        // Without a session the profile toggle is never read, so signed-out devices always report
        // push as off.
        if (!sessionStore.hasSession()) return false
        return settingsStore.profile.first().pushMobileEnabled
    }

    /**
     * Fetch the current FCM token and register it with the API. Returns false if push isn't
     * enabled or no token is available.
     */
    suspend fun syncToken(): Boolean {
        if (!isPushEnabled()) return false
        val token = fetchFcmToken() ?: return false
        registerToken(token)
        return true
    }

    /**
     * Persist a known token locally and, if push is enabled, register it with the API.
     */
    suspend fun registerToken(token: String) {
        // Stored before the push check so unregisterToken and fetch fallbacks still find the token
        // while push is off.
        sessionStore.prefs.edit().putString("fcm_token", token).apply()
        if (!isPushEnabled()) return
        val api = apiFactory.getApiFromSettings()
        DeviceTokenRequest(
                token = token,
                deviceName = deviceName(),
        ).let { api.registerDeviceToken(it) }
    }

    /** The device's current FCM token, or the previously persisted one if a fetch isn't possible. */
    suspend fun fetchFcmToken(): String? {
        // Any fetch failure is logged and treated as no token, leaving the persisted value as
        // fallback.
        val fetched = runCatching { FirebaseMessaging.getInstance().token.await() }
                .onFailure { Log.w("AcmeFCM", "Could not fetch FCM token (is app/google-services.json present?)", it) }
                .getOrNull()
        // Only a non-blank fetch overwrites the stored token, so a failed fetch never erases the
        // last known one.
        if (!fetched.isNullOrBlank()) sessionStore.prefs.edit().putString("fcm_token", fetched).apply()
        return fetched?.takeIf { it.isNotBlank() }
                ?: sessionStore.prefs.getString("fcm_token", null)
    }

    /**
     * Remove this device's token from the API. Best-effort: never throws, and does nothing if
     * there's no stored token or no session.
     */
    suspend fun unregisterToken() {
        val token = sessionStore.prefs.getString("fcm_token", null) ?: return
        if (!sessionStore.hasSession()) return
        // Failures from building the client or from the call are swallowed to keep this
        // best-effort.
        runCatching {
            val api = apiFactory.getApiFromSettings()
            api.unregisterDeviceToken(DeviceTokenDeleteRequest(token))
        }
    }

    private fun deviceName(): String {
        // For example "Google Pixel 7"; if both fields are blank, trimming leaves "" and the
        // fallback name is used.
        val name = "${Build.MANUFACTURER ?: ""} ${Build.MODEL ?: ""}".trim().ifEmpty { "acme-android" }
        // Capped at 120 characters.
        return name.take(120)
    }
}
