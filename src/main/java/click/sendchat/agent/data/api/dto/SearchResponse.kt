package click.sendchat.agent.data.api.dto

import C4.m_2
import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so a response missing either still decodes.
 */
@Serializable
data class SearchResponse(
    val sessions: List<SessionDto> = emptyList(),
    val matches: m_2? = null,
)
