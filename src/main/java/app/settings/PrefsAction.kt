package app.settings

import androidx.compose.runtime.MutableState
import click.sendchat.agent.data.model.NotificationEvents
import click.sendchat.agent.data.model.NotificationPrefs

/**
 * A single settings toggle's effect, picked by [mode]: 0 sets one kind in the prefs' events,
 * 1 sets one kind in the per-kind sounds (seeded from the global sound flag when those are
 * unset), 2 flips a boolean state when [enabled] is true.
 */
internal class PrefsAction private constructor(private val mode: Int, private val payload: Any, private val enabled: Boolean) :
    (Any?) -> Any {

    override operator fun invoke(arg: Any?): Any {
        return when (mode) {
            0 -> {
                // The casts throw ClassCastException if the argument or payload does not match the
                // mode.
                val p = arg as NotificationPrefs
                val kind = payload as String
                p.copy(events = p.events.withKindEnabled(kind, enabled))
            }
            1 -> {
                val p = arg as NotificationPrefs
                val baseline = p.soundEnabled
                val current = p.sounds
                    ?: NotificationEvents(visitorArrived = baseline, visitorMessage = baseline, visitorLeft = baseline)
                val updated = current.withKindEnabled(payload as String, enabled)
                p.copy(sounds = updated)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val state = payload as MutableState<Boolean>
                // When enabled is false this is a no-op; this mode always returns Unit rather than
                // prefs.
                if (enabled) {
                    state.value = !state.value
                }
                Unit
            }
        }
    }

    constructor(mode: Int, kind: String, enabled: Boolean) : this(mode, kind as Any, enabled)

    constructor(payload: MutableState<Boolean>, enabled: Boolean) : this(mode = 2, payload = payload, enabled = enabled)
}
