package click.sendchat.agent.data.api.dto

import C4.m_2
import click.sendchat.agent.data.model.Entitlements
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode as view "chats", empty lists, no subscription
 * and default entitlements.
 */
@Serializable
data class InboxResponse(
    val view: String = "chats",
    val sessions: List<SessionDto> = emptyList(),
    @SerialName("unread_counts") val unreadCounts: m_2? = null,
    @SerialName("archived_sessions") val archivedSessions: List<SessionDto> = emptyList(),
    val visitors: List<VisitorDto> = emptyList(),
    @SerialName("has_active_subscription") val hasActiveSubscription: Boolean = false,
    val entitlements: Entitlements = Entitlements()
)
