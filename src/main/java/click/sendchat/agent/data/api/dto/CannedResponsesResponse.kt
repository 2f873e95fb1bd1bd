/*
 * Wraps the canned_responses JSON array; a missing key decodes as an empty list.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CannedResponsesResponse(
    @SerialName("canned_responses") val cannedResponses: List<CannedResponseDto> = emptyList(),
)
