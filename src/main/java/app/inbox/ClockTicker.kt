/*
 * Works as a suspend lambda that writes Instant.now() into shared Compose state after each
 * 30-second wait, so nothing is written before the first wait ends.
 */
package app.inbox

import androidx.compose.runtime.MutableState
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Refreshes the current time every 30 seconds, forever.
class ClockTicker(private val nowState: MutableState<Instant>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            delay(30000L)
            nowState.value = Instant.now()
        }
    }
}
