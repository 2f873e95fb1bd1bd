/*
 * Each onStart of the observed lifecycle starts the ReverbConnector and, when a session is logged
 * in, refreshes the chats inbox on a background IO scope. The scope has a SupervisorJob, so a
 * failed refresh does not cancel later ones.
 */
package app.realtime

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.auth.InboxRepository
import app.auth.InboxSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import session.SessionStore
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RealtimeLifecycleObserver @Inject constructor(
    val client: ReverbConnector,
    private val sessionStore: SessionStore,
    private val inboxRepository: InboxRepository
) : DefaultLifecycleObserver {
    var started = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onStart(owner: LifecycleOwner) {
        // This runs before the login check, so the connector is started even when no one is logged
        // in.
        client.start()
        if (sessionStore.isLoggedIn()) {
            // Refresh the chats inbox; failures are ignored.
            scope.launch {
                runCatching { inboxRepository.fetchInbox(InboxSection.Chats) }
            }
        }
    }
}
