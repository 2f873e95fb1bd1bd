/*
 * Wraps a message list, a has_older flag and tip; absent fields decode as empty, false and 0.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessagesResponse(
    val messages: List<MessageDto> = emptyList(),
    @SerialName("has_older") val hasOlder: Boolean = false,
    val tip: Long = 0L,
)
