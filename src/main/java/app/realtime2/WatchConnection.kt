package app.realtime2

import kotlinx.coroutines.CoroutineScope
import app.realtime.RealtimeConnectionState as ConnectionState

internal suspend fun CoroutineScope.watchConnection(observer: RealtimeLifecycleObserver) {
    observer.realtimeClient.state.collect { state ->
        when (state.state) {
            ConnectionState.Connected -> {
                observer.connected = true
            }
            ConnectionState.Disconnected -> {
                // Restart the polling loop only when a connected socket drops while logged in;
                // repeated Disconnected updates do nothing.
                if (observer.connected && observer.sessionStore.isLoggedIn()) {
                    observer.refresh()
                }
                observer.connected = false
            }
            else -> {}
        }
    }
}
