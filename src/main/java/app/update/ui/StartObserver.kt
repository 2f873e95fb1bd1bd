/*
 * Lifecycle observer that acts on every start event. With kind 0 it starts an update check on the
 * view model, and with any other kind it resumes a suspended continuation with Unit.
 */
package app.update.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CancellableContinuation

public class StartObserver(public val target: Any?, public val kind: Int) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner): Unit {
        when (kind) {
            0 -> (target as UpdateViewModel).checkForUpdates()
            else -> (target as CancellableContinuation<Unit>).resumeWith(Result.success(Unit))
        }
    }
}
