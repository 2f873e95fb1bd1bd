/*
 * Payload built by NotificationPrefs.toWrite, with events, sounds and tones all required.
 */
package click.sendchat.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPrefsWrite(
    val events: NotificationEvents,
    val sounds: NotificationEvents,
    val tones: NotificationEventTones,
)
