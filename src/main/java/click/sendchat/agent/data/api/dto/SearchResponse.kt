/*
 * Decodes a search reply into matching sessions and raw match JSON.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.Serializable

/**
 * Absent keys fall back to an empty list or null.
 */
@Serializable
data class SearchResponse(
    val sessions: List<SessionDto> = emptyList(),
    val matches: JsonElement? = null,
)
