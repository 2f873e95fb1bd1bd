/*
 * Suspends while handing a StateCollector for the owning view model to the channel's b call.
 */
package app.inbox

import app.biometric.StateCollector
import app.flow.K

private class InboxLoadAction(
    private val channel: K<*>,
    private val owner: InboxViewModel,
) {
    suspend fun load() {
        channel.b(StateCollector(owner, 7))
    }
}
