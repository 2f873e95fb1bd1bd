/*
 * Serializable agent user where id, name and email are required, while a missing workspace_id or
 * availability decodes as null.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentUserDto(
    val id: Long,
    val name: String,
    val email: String,
    @SerialName("workspace_id") val workspaceId: Long? = null,
    val availability: String? = null,
)
