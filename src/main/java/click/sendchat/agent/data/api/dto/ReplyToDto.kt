package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Short preview of the message being replied to.
 */
@Serializable
data class ReplyToDto(
    val id: Long,
    @SerialName("content_preview") val contentPreview: String = "",
    @SerialName("sender_type") val senderType: String = "visitor",
)
