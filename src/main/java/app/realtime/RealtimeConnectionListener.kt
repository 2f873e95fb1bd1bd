/*
 * Turns Pusher connection events into RealtimeConnectionState emissions on the ReverbConnector and
 * drives reconnection. On CONNECTED it resets the retry counter and, under client.lock,
 * re-subscribes whichever of the notification channel and chat session are set. On DISCONNECTED it
 * keeps the previous error and, while the user is signed in, posts client.start() to the main
 * handler after a growing delay. onError publishes Disconnected with a message built from the
 * text, the code and the exception.
 */
package app.realtime

import android.util.Log
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange

/// Reverb/Pusher connection diagnostics and reconnect handling for the
/// realtime foundation.
class RealtimeConnectionListener(
    val client: ReverbConnector
) : ConnectionEventListener {

    override fun onConnectionStateChange(change: ConnectionStateChange) {
        Log.i("AcmeReverb", "Reverb ${change.previousState}" + "" + change.currentState)
        when (change.currentState) {
            ConnectionState.CONNECTED -> {
                // Resetting the counter makes the next disconnect start again from the shortest
                // delay.
                client.attempts = 0
                synchronized(client.lock) {
                    // The subscriptions are repeated on every CONNECTED, reconnects included.
                    client.notificationChannel?.let {
                        client.subscribeToNotifications(it)
                    }
                    client.sessionId?.let {
                        client.subscribeToChat(it)
                    }
                }
                client.emitState(
                    RealtimeConnectionState.Connected,
                    client.activeConfig,
                    channel = client.notificationChannel,
                    note = client.activeConfig?.note
                )
            }
            ConnectionState.CONNECTING,
            ConnectionState.RECONNECTING -> client.emitState(
                RealtimeConnectionState.Connecting,
                client.activeConfig,
                note = client.activeConfig?.note
            )
            ConnectionState.DISCONNECTED -> {
                // Carries over the error from an earlier onError, so the Disconnected status still
                // shows the cause.
                val prev = client.state.value.lastError
                client.emitState(
                    RealtimeConnectionState.Disconnected,
                    client.activeConfig,
                    note = client.activeConfig?.note,
                    lastError = prev
                )
                if (client.sessionStore.isSignedIn()) {
                    // Exponential backoff: 1s doubled per attempt, capped at 30s
                    val attempt = client.attempts + 1
                    client.attempts = attempt
                    // Attempt 1 gives 1000 shl 1 = 2000 ms and attempt 2 gives 4000 ms. From
                    // attempt 5 on, the shift stays at 5, giving 32000 ms, which is capped to
                    // 30000.
                    val backoff = 1000L shl minOf(attempt, 5)
                    val delayMs = if (backoff > 30000L) 30000L else backoff
                    client.mainHandler.postDelayed({ client.start() }, delayMs)
                }
            }
            else -> Unit
        }
    }

    override fun onError(message: String, code: String?, e: Exception?) {
        val errorMsg = buildString {
            append(message)
            if (!code.isNullOrBlank()) append(" (code $code)")
            e?.message?.let { append(it) }
        }
        Log.w("AcmeReverb", "Reverb connection error: $errorMsg", e)
        client.emitState(
            RealtimeConnectionState.Disconnected,
            client.activeConfig,
            note = client.activeConfig?.note,
            lastError = errorMsg
        )
    }
}
