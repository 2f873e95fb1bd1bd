/*
 * Decodes one session's detail with its visitor, unread count and peer typing flag.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only session is required; the others default to null, zero or false when absent.
 */
@Serializable
data class SessionDetailResponse(
    val session: SessionDto,
    val visitor: VisitorDto? = null,
    @SerialName("unread_count") val unreadCount: Int = 0,
    @SerialName("peer_typing") val peerTyping: Boolean = false,
)
