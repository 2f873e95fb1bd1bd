/*
 * A serializable agent notification whose fields all have defaults, so missing JSON keys take
 * these values.
 */
package click.sendchat.agent.data.realtime

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class AgentNotificationDto(
    val kind: String = "visitor_message",
    val title: String = "",
    val body: String = "",
    val data: JsonObject? = null,
)
