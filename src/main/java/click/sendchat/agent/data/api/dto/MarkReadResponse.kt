/*
 * Holds a last-read timestamp and an unread count; absent fields decode as null and zero instead
 * of failing.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MarkReadResponse(
    @SerialName("agent_last_read_at") val agentLastReadAt: String? = null,
    @SerialName("unread_count") val unreadCount: Int = 0,
)
