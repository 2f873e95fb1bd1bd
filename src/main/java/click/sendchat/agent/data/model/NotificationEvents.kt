/*
 * Stores on/off switches for three visitor event kinds, all on by default, and resolves a kind
 * string through VisitorEvents.findEvent before picking a switch.
 */
package click.sendchat.agent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.chat2.VisitorEvents

// Kinds that are unknown or missing count as visitor messages.
@Serializable
data class NotificationEvents(
    @SerialName("visitor_arrived") val visitorArrived: Boolean = true,
    @SerialName("visitor_message") val visitorMessage: Boolean = true,
    @SerialName("visitor_left") val visitorLeft: Boolean = true,
) {
    /**
     * Whenever findEvent yields null or any unmatched string, visitorMessage decides the result.
     */
    fun isEnabled(kind: String?): Boolean = when (VisitorEvents.findEvent(kind) ?: "visitor_message") {
        "visitor_arrived" -> visitorArrived
        "visitor_left" -> visitorLeft
        else -> visitorMessage
    }

    /**
     * Returns a changed copy and leaves the receiver as it was, so callers must keep the returned
     * value.
     */
    fun withKindEnabled(kind: String, enabled: Boolean): NotificationEvents = when (VisitorEvents.findEvent(kind) ?: "visitor_message") {
        "visitor_arrived" -> copy(visitorArrived = enabled)
        "visitor_left" -> copy(visitorLeft = enabled)
        else -> copy(visitorMessage = enabled)
    }
}
