/*
 * Models one inbox reply from the server, and each field has a default, so a missing key gives an
 * empty list, false or default entitlements.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.json.JsonElement
import click.sendchat.agent.data.model.Entitlements
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InboxResponse(
    val view: String = "chats",
    val sessions: List<SessionDto> = emptyList(),
    @SerialName("unread_counts") val unreadCounts: JsonElement? = null,
    @SerialName("archived_sessions") val archivedSessions: List<SessionDto> = emptyList(),
    val visitors: List<VisitorDto> = emptyList(),
    @SerialName("has_active_subscription") val hasActiveSubscription: Boolean = false,
    val entitlements: Entitlements = Entitlements()
)
