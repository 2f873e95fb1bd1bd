package app.update.ui

import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Adds [StartObserver] for [target], an [UpdateViewModel], to the process lifecycle and removes it
 * on dispose.
 */
public class SwitchFunction(public val target: Any?, public val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p: Any?): Any? {
        val scope = p as DisposableEffectScope
        // Re-check for updates whenever the app process comes to the foreground
        val observer = StartObserver(target as UpdateViewModel, 0)
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(observer)
        // Removing the observer on dispose stops a discarded composition from triggering
        // further checks.
        return scope.onDispose { lifecycle.removeObserver(observer) }
    }
}
