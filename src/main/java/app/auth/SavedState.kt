package app.auth

import click.sendchat.agent.data.model.NotificationPrefs

/** The notification preferences were saved. */
internal data class SavedState(val prefs: NotificationPrefs) : NotificationPrefsOutcome {
    /**
     * The label reads Saved rather than the class name SavedState.
     */
    override fun toString(): String = "Saved(prefs=$prefs)"
}
