/*
 * Decodes a session status reply from JSON, where status is required and a missing closed_at
 * leaves closedAt null.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionStatusResponse(
    @SerialName("status") val status: String,
    @SerialName("closed_at") val closedAt: String? = null,
)
