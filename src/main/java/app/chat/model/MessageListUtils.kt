/*
 * Keeps the chat conversation list current: applyMessage turns a delivered message into its
 * conversation's preview and time, clearSessionFlags zeroes unread counts, and mergeConversations
 * reconciles a fresh list with the current one, then sorts. Each returns a new list or the input
 * list unchanged.
 */
package app.chat.model

import app.chat2.ChatMessage
import app.chat2.Conversation
import app.chat2.MessageSender
import app.keyevent.PreviewText
import java.time.Instant

object MessageListUtils {
    /**
     * Newest activity comes first. Ties fall to more unread, then to visitor name (or id when the
     * name is blank), then to id, all descending and case-insensitive.
     */
    private val conversationOrder = compareByDescending<Conversation> { it.lastActivityAt }
        .thenByDescending { it.unreadCount }
        .thenByDescending { it.visitorName.lowercase().ifBlank { it.id.lowercase() } }
        .thenByDescending { it.id.lowercase() }

    /**
     * Numeric ids match by value, so "007" matches "7".
     */
    fun sameSessionId(left: String, right: String): Boolean {
        if (left == right) return true
        val leftDigits = left.toLongOrNull() ?: return false
        val rightDigits = right.toLongOrNull() ?: return false
        return leftDigits == rightDigits
    }

    fun applyMessage(list: List<Conversation>, message: ChatMessage): List<Conversation> {
        if (message.sender == MessageSender.System || message.pending || message.failed) return list
        val conv = list.firstOrNull { sameSessionId(it.id, message.sessionId) } ?: return list
        val createdAt = message.createdAt ?: Instant.now()
        // Only a newer message-derived time blocks the update; activity from other sources does
        // not.
        if (conv.activityFromMessage && conv.lastActivityAt > createdAt) return list

        // Without text, any attachment sign gives a fixed image label; with neither, the message
        // changes nothing.
        val previewSource = PreviewText.normalize(message.content)
            ?: if (message.hasAttachment || !message.attachmentUrl.isNullOrBlank() || !message.localUri.isNullOrBlank()) {
                "Sent an image"
            } else {
                null
            } ?: return list

        // The same time and preview means this message was already applied.
        if (conv.activityFromMessage &&
            conv.lastActivityAt == createdAt &&
            conv.lastMessage == previewSource
        ) return list

        val updated = conv.copy(
            lastMessage = previewSource,
            lastActivityAt = createdAt,
            activityFromMessage = true
        )
        // Here the merge only re-sorts, since the updated row is message-derived and not older, so
        // it wins.
        return mergeConversations(list, list.map { if (it.id == conv.id) updated else it })
    }

    fun clearSessionFlags(sessionId: String, list: List<Conversation>): List<Conversation> {
        val conv = list.firstOrNull { sameSessionId(it.id, sessionId) } ?: return list
        if (conv.unreadCount == 0) return list
        return list.map {
            if (it.id == conv.id) it.copy(unreadCount = 0) else it
        }
    }

    fun mergeConversations(list: List<Conversation>, incoming: List<Conversation>): List<Conversation> {
        // incoming is the full new set: rows absent from it drop out, and an empty incoming
        // empties the list.
        if (incoming.isEmpty()) return emptyList()
        val current = list.associateBy { it.id }.toMutableMap()
        val updated = incoming.map { row ->
            val prev = current[row.id] ?: return@map row
            val rowActivity = row.activityFromMessage
            val prevActivity = prev.activityFromMessage
            val rowTime = row.lastActivityAt
            val prevTime = prev.lastActivityAt
            // A message-derived incoming row wins unless the current row is message-derived and
            // strictly newer.
            if (rowActivity && !(prevActivity && prevTime > rowTime)) return@map row
            if (row.unreadCount > prev.unreadCount) return@map row

            val rowP = row.lastMessage
            val prevP = prev.lastMessage
            val prevTrimmed = prevP.trim()
            val rowTrimmed = rowP.trim()

            // Keep the incoming row when its preview really differs and is not older
            if (prevTrimmed != rowTrimmed &&
                (!KNOWN_PLACEHOLDER_TEXTS.contains(prevTrimmed) || !KNOWN_PLACEHOLDER_TEXTS.contains(rowTrimmed)) &&
                rowTime >= prevTime
            ) return@map row

            // Otherwise the current time and flag are kept. For example, current "Hi" at 10
            // (message-derived) against incoming "New conversation" at 5, with equal unread,
            // yields "Hi" at 10.
            row.copy(
                lastMessage = if (rowTime < prevTime) prevP else rowP,
                lastActivityAt = prevTime,
                activityFromMessage = prevActivity
            )
        }
        return updated.sortedWith(conversationOrder)
    }

    /**
     * These previews count as empty, so swapping one for another is no change.
     */
    val KNOWN_PLACEHOLDER_TEXTS = setOf("", "New conversation", "No messages")
}
