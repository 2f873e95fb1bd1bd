/*
 * Keeps the device's push token synced with the backend while a user is signed in, once when
 * registered and again each time the app process comes back to the foreground.
 */
package click.sendchat.agent.data.push

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.auth.DeviceTokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import session.SessionStore
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FcmBootstrap @Inject constructor(
    private val deviceTokenRepository: DeviceTokenManager,
    private val sessionStore: SessionStore,
    private val chatNotifications: ChatNotifications
) : DefaultLifecycleObserver {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var registered = false

    /**
     * Runs only once and must be called on the main thread, because addObserver requires it. If
     * the process is already started, addObserver replays onStart right away, so sync can run
     * twice here.
     */
    fun register() {
        if (registered) return
        registered = true
        chatNotifications.ensureChannel()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        sync()
    }

    override fun onStart(owner: LifecycleOwner) {
        sync()
    }

    private fun sync() {
        if (!sessionStore.isSignedIn()) return
        scope.launch {
            // Caught so that a failed sync is only logged; the next onStart tries again.
            try {
                deviceTokenRepository.syncToken()
            } catch (t: Throwable) {
                Log.w(TAG, "FCM token sync failed", t)
            }
        }
    }

    private companion object {
        const val TAG = "TalkboxFCM"
    }
}
