/*
 * Error body shape decoded by ApiErrorParser; both fields stay null when absent.
 */
package click.sendchat.agent.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiMessageDto(
    val message: String? = null,
    val errors: Map<String, List<String>>? = null,
)
