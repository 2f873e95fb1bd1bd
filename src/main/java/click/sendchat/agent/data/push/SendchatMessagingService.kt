/*
 * Handles Firebase Cloud Messaging traffic. Each message is parsed into a payload and shown as a
 * notification only while the app is in the background. Each new token is saved locally, then
 * registered on an IO coroutine scope that onDestroy cancels.
 */
package click.sendchat.agent.data.push

import android.util.Log
import app.auth.DeviceTokenManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@AndroidEntryPoint(FirebaseMessagingService::class)
class SendchatMessagingService : Hilt_SendchatMessagingService() {
    @Inject
    lateinit var deviceTokenRepository: DeviceTokenManager

    @Inject
    lateinit var chatNotifications: ChatNotifications

    /**
     * SupervisorJob keeps one failed registration from cancelling the scope for later launches.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onDestroy() {
        serviceScope.cancel()
        super.onDestroy()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val payload = parseFcmPayload(
            data = message.data,
            notificationTitle = message.notification?.title,
            notificationBody = message.notification?.body,
        )
        Log.i(TAG, "FCM message from=${message.from} keys=${message.data.keys} session=${payload?.sessionId} kind=${payload?.kind}")
        // A null result from parseFcmPayload drops the message after it has been logged.
        if (payload == null) return
        // In the foreground nothing is shown here.
        if (chatNotifications.isAppInForeground()) {
            // Foreground: the realtime connection and in-app beep handle this event.
            Log.i(TAG, "App in foreground; Reverb/in-app beep handles this event.")
            return
        }
        chatNotifications.show(payload)
    }

    override fun onNewToken(token: String) {
        // Only the first eight characters of the token reach the log.
        Log.i(TAG, "FCM token received (${token.take(8)}…).")
        // The token is stored before the network call, so it is kept even if registration fails.
        deviceTokenRepository.sessionStore.prefs.edit().putString("fcm_token", token).apply()
        serviceScope.launch {
            // A failure is logged and swallowed, and the call is not retried here.
            runCatching { deviceTokenRepository.registerToken(token) }
                .onFailure { error -> Log.w(TAG, "Failed to register FCM token", error) }
        }
    }

    private companion object {
        const val TAG = "SendchatFCM"
    }
}
