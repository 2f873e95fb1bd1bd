package app.sync

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.auth.AuthRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Refreshes the workspace (GET /me) at start and each time the app comes to the foreground. */
@Singleton
class SyncController @Inject constructor(
    private val authRepository: AuthRepository,
) : DefaultLifecycleObserver {
    var started = false
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun refresh() {
        authRepository.refreshWorkspace()
    }

    override fun onStart(owner: LifecycleOwner) {
        scope.launch { refresh() }
    }
}
