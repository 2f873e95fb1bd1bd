/*
 * A serializable typing event with snake_case keys. Only chatSessionId and senderType are
 * required, and isTyping defaults to true.
 */
package click.sendchat.agent.data.realtime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TypingBroadcastDto(
    @SerialName("chat_session_id") val chatSessionId: Long,
    @SerialName("sender_type") val senderType: String,
    @SerialName("is_typing") val isTyping: Boolean = true,
    val draft: String = "",
)
