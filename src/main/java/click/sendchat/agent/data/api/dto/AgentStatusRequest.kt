/*
 * Serializable request body that sends one required availability string.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AgentStatusRequest(
    val availability: String,
)
