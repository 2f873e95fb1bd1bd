package app.activityresult

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.chat.ActivityResultContract
import app.ui.AppUtils

class ResultRegistryObserver(
    val registry: ActivityResultRegistry,
    val key: String,
    val callback: ActivityResultCallback<Any?>,
    val contract: ActivityResultContract<*, Any?>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (Lifecycle.Event.ON_START == event) {
            // Now that we've started listening, deliver any pending results that happened while we weren't listening
            registry.keyToCallback[key] = RegisteredCallback(contract, callback)
            // Pending results are already parsed; each is removed before delivery so it arrives
            // only once.
            if (registry.pendingResults.containsKey(key)) {
                val result = registry.pendingResults[key]
                registry.pendingResults.remove(key)
                callback.onActivityResult(result)
            }
            // Bundled results are raw ActivityResult objects and must go through the contract's
            // parseResult before delivery.
            val pendingResult = AppUtils.getParcelableCompat(key, registry.pendingBundle) as ActivityResult?
            if (pendingResult != null) {
                registry.pendingBundle.remove(key)
                callback.onActivityResult(contract.parseResult(pendingResult.data, pendingResult.resultCode))
            }
        } else if (Lifecycle.Event.ON_STOP == event) {
            // Once we've stopped listening, we don't want to hold onto the callback any longer
            registry.keyToCallback.remove(key)
        } else if (Lifecycle.Event.ON_DESTROY == event) {
            // The Activity has been destroyed, so remove all the launchers/callbacks as well as the key for reuse
            registry.unregister(key)
        }
    }
}
