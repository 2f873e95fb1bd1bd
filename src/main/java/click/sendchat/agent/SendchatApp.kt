/*
 * Starts app-wide background work once the process is created: a realtime observer and its client,
 * push registration, and two sync observers. Each observer is added to the process lifecycle and
 * given an initial start, refresh or sync on its own scope.
 */
package click.sendchat.agent

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import app.realtime.RealtimeLifecycleObserver
import app.sync.SyncController
import click.sendchat.agent.data.push.FcmBootstrap
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.launch

/** Application entry point; starts each app-scope bootstrap once after injection. */
@HiltAndroidApp(Application::class)
class SendchatApp : Hilt_SendchatApp() {
    @Inject lateinit var fcmBootstrap: FcmBootstrap
    @Inject lateinit var fallbackSync: app.realtime2.RealtimeLifecycleObserver
    @Inject lateinit var realtimeBootstrap: RealtimeLifecycleObserver
    @Inject lateinit var meBootstrap: SyncController

    override fun onCreate() {
        super.onCreate()
        val realtime = realtimeBootstrap
        // The started flag is set before the observer is added, so a repeated pass skips both the
        // registration and the initial call.
        if (!realtime.started) {
            realtime.started = true
            ProcessLifecycleOwner.get().lifecycle.addObserver(realtime)
            realtime.client.start()
        }
        fcmBootstrap.register()
        val me = meBootstrap
        if (!me.started) {
            me.started = true
            ProcessLifecycleOwner.get().lifecycle.addObserver(me)
            me.scope.launch { me.refresh() }
        }
        val fallback = fallbackSync
        // This early return is the last step, so anything placed after it would be skipped once
        // fallback has started.
        if (fallback.started) {
            return
        }
        fallback.started = true
        ProcessLifecycleOwner.get().lifecycle.addObserver(fallback)
        fallback.scope.launch { fallback.sync() }
    }
}
