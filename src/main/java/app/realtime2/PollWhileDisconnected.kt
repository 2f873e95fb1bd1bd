/*
 * Polls the inbox and radar on a timer, but only while the observer is started, the session is
 * logged in and the realtime client reports Disconnected. The loop ends as soon as any of those
 * conditions stops holding. It waits before each round, so the first refresh comes 20 s after
 * launch.
 */
package app.realtime2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import app.realtime.RealtimeConnectionState as ConnectionState
import kotlin.math.min

internal suspend fun CoroutineScope.pollWhileDisconnected(owner: RealtimeLifecycleObserver) {
    var delayMillis = 20_000L

    var lastFailed = false
    while (isActive) {
        delay(delayMillis)

        // These conditions are checked again after each wait, because any of them can change while
        // the loop sleeps.
        if (!owner.started || !owner.sessionStore.isLoggedIn() || owner.realtimeClient.state.value.state != ConnectionState.Disconnected) {
            break
        }

        lastFailed = runCatching {
            owner.inboxRepository.refreshConversations()
        }.isFailure

        // Back off only while both refreshes fail, capped at 60 s.
        runCatching {
            owner.radarRepository.loadRadar()
        }.onSuccess {
            delayMillis = 20_000L
        }.onFailure {
            if (lastFailed) {
                // Example: two rounds in a row where both refreshes fail move the delay from 20
                // 000 to 40 000 ms, then to 60 000 ms, where it stays.
                delayMillis = min(delayMillis * 2, 60_000L)
            } else {
                delayMillis = 20_000L
            }
        }
    }
}
