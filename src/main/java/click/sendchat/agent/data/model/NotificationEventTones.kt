package click.sendchat.agent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Per-event sound IDs. */
@Serializable
data class NotificationEventTones(
    @SerialName("visitor_arrived") val visitorArrived: String = "chime",
    @SerialName("visitor_message") val visitorMessage: String = "classic",
    @SerialName("visitor_left") val visitorLeft: String = "ding",
)
