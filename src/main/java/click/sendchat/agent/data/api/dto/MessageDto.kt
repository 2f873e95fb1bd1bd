/*
 * Maps one message object from JSON onto Kotlin fields by snake_case name, with defaults so that
 * only id, chat_session_id and sender_type must be present.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Attachment fields stay null when absent, and createdAt is kept as the raw string, unparsed.
 */
@Serializable
data class MessageDto(
    @SerialName("id") val id: Long,
    @SerialName("chat_session_id") val chatSessionId: Long,
    @SerialName("sender_type") val senderType: String,
    @SerialName("content") val content: String = "",
    @SerialName("has_attachment") val hasAttachment: Boolean = false,
    @SerialName("attachment_url") val attachmentUrl: String? = null,
    @SerialName("attachment_mime") val attachmentMime: String? = null,
    @SerialName("attachment_name") val attachmentName: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("reply_to") val replyTo: ReplyToDto? = null,
)
