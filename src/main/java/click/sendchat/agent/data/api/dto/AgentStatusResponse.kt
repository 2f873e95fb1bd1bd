/*
 * Serializable response whose availability decodes to null when the field is absent.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AgentStatusResponse(
    val availability: String? = null,
)
