package app.di

import android.app.Activity
import android.view.View
import androidx.core.view.WindowCompat
import kotlin.jvm.internal.Ref

/**
 * A small action picked by [kind]:
 * 0 clears the [Ref.BooleanRef] in [target] when [flag] is set,
 * 1 makes the system bars of the [View]'s activity light unless [flag] (dark) is set,
 * anything else hands the negated [flag] to the callback in [target].
 */
class DeferredAction(val kind: Int, val target: Any, val flag: Boolean) : () -> Unit {

    /**
     * This constructor picks kind 0. A false flag leaves the ref untouched, so the ref is only
     * ever cleared.
     */
    constructor(flag: Boolean, target: Ref.BooleanRef) : this(0, target, flag)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 ->
                if (flag) (target as Ref.BooleanRef).element = false
            1 -> {
                // A context that is not an Activity, such as a wrapper, gives null, and the bars
                // stay unchanged.
                val activity = (target as View).context as? Activity
                activity?.window?.let { w ->
                    val ctrl = WindowCompat.getInsetsController(w, target)
                    // Light bars get dark icons, so they are set only when flag (dark) is false.
                    ctrl.isAppearanceLightStatusBars = !flag
                    ctrl.isAppearanceLightNavigationBars = !flag
                }
            }
            else -> (target as (Boolean) -> Unit).invoke(!flag)
        }
    }
}
