/*
 * Serializable request body holding one typing flag under the key is_typing.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TypingRequest(
    @SerialName("is_typing") val isTyping: Boolean,
)
