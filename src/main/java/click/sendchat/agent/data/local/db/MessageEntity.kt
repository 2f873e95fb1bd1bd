/*
 * Stores chat messages as Room rows keyed by a string id, each tied to a session, with attachment,
 * pending, failed and reply-to fields in the same row.
 */
package click.sendchat.agent.data.local.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index, sessionId then createdAtEpochMs, serves per-session lookups sorted by
 * creation time.
 */
@Entity(tableName = "messages", indices = [Index(value = ["sessionId", "createdAtEpochMs"])])
data class MessageEntity(
    @PrimaryKey val id: String,
    val sessionId: String,
    val sender: String,
    val content: String,
    val createdAtEpochMs: Long?,
    val attachmentUrl: String?,
    val attachmentMime: String?,
    val attachmentName: String?,
    val hasAttachment: Boolean,
    val pending: Boolean,
    val failed: Boolean,
    val localUri: String?,
    val replyToId: String?,
    val replyToSender: String?,
    val replyToContent: String?,
    val replyToHasAttachment: Boolean,
)
