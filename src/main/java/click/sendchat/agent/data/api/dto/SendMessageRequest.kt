package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Content has no default, so every request must supply it.
 */
@Serializable
data class SendMessageRequest(
    val content: String,
    /**
     * Optional id of an earlier message to reply to.
     */
    @SerialName("reply_to_message_id") val replyToMessageId: Long? = null,
)
