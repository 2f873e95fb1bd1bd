/*
 * Reply with a required session_id; the nested session may be absent and then defaults to null.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OpenVisitorSessionResponse(
    @SerialName("session_id") val sessionId: Long,
    val session: SessionDto? = null,
)
