/*
 * Describes the message that a reply quotes: its id, sender, text and whether it carried an
 * attachment.
 */
package app.chat2

data class MessageReplyTo(
    val id: String,
    val sender: MessageSender,
    val content: String,
    val hasAttachment: Boolean,
)
