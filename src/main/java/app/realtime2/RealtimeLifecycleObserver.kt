package app.realtime2

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import session.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import app.realtime.RealtimeConnectionState as ConnectionState
import app.realtime.ReverbConnector
import app.auth.InboxRepository
import app.auth.RadarVisitorRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RealtimeLifecycleObserver @Inject constructor(
    val realtimeClient: ReverbConnector,
    val sessionStore: SessionStore,
    val inboxRepository: InboxRepository,
    val radarRepository: RadarVisitorRepository
) : DefaultLifecycleObserver {
    var started = false
    internal var connected = false
    internal var job: Job? = null
    /**
     * SupervisorJob keeps one failed loop from cancelling the scope, so later refresh() calls can
     * still launch.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun refresh() {
        // Cancel first so at most one polling loop exists; job is null whenever no loop should
        // run.
        job?.cancel()
        val connectionState = realtimeClient.state.value.state
        job = if (started && sessionStore.isLoggedIn() && connectionState == ConnectionState.Disconnected) {
            scope.launch {
                pollWhileDisconnected(this@RealtimeLifecycleObserver)
            }
        } else {
            null
        }
    }

    /** Watches the connection for as long as the app runs; a drop while signed in restarts the fallback loop. */
    suspend fun sync() = coroutineScope { watchConnection(this@RealtimeLifecycleObserver) }

    override fun onStart(owner: LifecycleOwner) {
        // Set before refresh(), which launches only while started is true.
        started = true
        refresh()
    }

    override fun onStop(owner: LifecycleOwner) {
        started = false
        job?.cancel()
        job = null
    }

    private companion object
}
