/*
 * Models one canned response decoded from JSON; only id is required.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CannedResponseDto(
    val id: Long,
    val shortcut: String? = null,
    val title: String? = null,
    val body: String = "",
)
