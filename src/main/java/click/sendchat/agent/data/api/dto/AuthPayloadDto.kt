/*
 * Holds the authentication response decoded by kotlinx.serialization, mapping snake_case JSON keys
 * onto properties for user, workspace, subscription, entitlements and realtime settings.
 */
package click.sendchat.agent.data.api.dto

import click.sendchat.agent.data.model.Entitlements
import click.sendchat.agent.data.model.NotificationPrefs
import click.sendchat.agent.data.model.RealtimeConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only user has no default, so decoding fails without it; any other absent key becomes null, false
 * or empty.
 */
@Serializable
data class AuthPayloadDto(
    val token: String? = null,
    @SerialName("token_type") val tokenType: String? = null,
    val user: AgentUserDto,
    val workspace: WorkspaceDto? = null,
    @SerialName("has_active_subscription") val hasActiveSubscription: Boolean = false,
    val entitlements: Entitlements = Entitlements(),
    @SerialName("feature_labels") val featureLabels: List<String> = emptyList(),
    @SerialName("notification_prefs") val notificationPrefs: NotificationPrefs? = null,
    val realtime: RealtimeConfig? = null,
)
