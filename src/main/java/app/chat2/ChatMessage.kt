/*
 * Holds one chat message with optional attachment data, local pending or failed state and an
 * optional reply reference.
 */
package app.chat2

import java.time.Instant

/**
 * Only the first five fields are required, and createdAt may still be null.
 */
data class ChatMessage(
  val id: String,
  val sessionId: String,
  val sender: MessageSender,
  val content: String,
  val createdAt: Instant?,
  val attachmentUrl: String? = null,
  val attachmentMime: String? = null,
  val hasAttachment: Boolean = false,
  val attachmentName: String? = null,
  val pending: Boolean = false,
  val failed: Boolean = false,
  val localUri: String? = null,
  val replyTo: MessageReplyTo? = null,
)
