package util

import app.chat2.ChatMessage
import app.chat2.MessageSender

/** Small text helpers the chat screen shares for replies, copying and previews. */
object MessageTexts {
    /** The id of the message replied to, as the server's reply_to_id; null for a local message. */
    fun replyToId(message: ChatMessage): Long? = message.id.toLongOrNull()

    /** The text a "Copy" puts on the clipboard: the trimmed content, or null when there is none. */
    fun copyTextOf(message: ChatMessage): String? = message.content.trim().takeIf { it.isNotEmpty() }

    /** Who a message or a reply comes from: "You" for the agent, the visitor's name otherwise. */
    fun senderLabel(sender: MessageSender, visitorName: String?): String = when (sender) {
        MessageSender.Agent -> "You"
        MessageSender.Visitor -> visitorName?.trim()?.takeIf { it.isNotEmpty() } ?: "Visitor"
        MessageSender.System -> "System"
    }

    /** One-line preview of a quoted message; an attachment without text reads "Attachment". */
    fun previewText(text: String?, hasAttachment: Boolean): String =
        text?.trim()?.takeIf { it.isNotEmpty() } ?: if (hasAttachment) "Attachment" else ""
}

/** Blank or null text counts as no value, so it never overwrites one already known. */
fun String?.emptyToNull(): String? = if (isNullOrBlank()) null else this
