package data.conversations

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import click.sendchat.agent.data.local.db.MessageEntity

/** One search hit: the session it belongs to, its text and when it was sent. */
data class MessageRow(
    val createdAtEpochMs: Long?,
    val sessionId: String,
    val content: String,
)

/** Cached chat messages, read per session in send order. */
@Dao
interface MessageDao {
    @Query("SELECT * FROM messages WHERE sessionId = :sessionId ORDER BY createdAtEpochMs ASC")
    suspend fun messagesForSession(sessionId: String): List<MessageEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(messages: List<MessageEntity>)

    @Query("DELETE FROM messages WHERE sessionId = :sessionId")
    suspend fun deleteForSession(sessionId: String)

    /** Newest first; [pattern] is a LIKE pattern whose wildcards are escaped with a backslash. */
    @Query(
        "SELECT sessionId, content, createdAtEpochMs FROM messages WHERE content LIKE :pattern ESCAPE '\\' " +
            "ORDER BY createdAtEpochMs DESC LIMIT :limit",
    )
    suspend fun searchMessages(pattern: String, limit: Int): List<MessageRow>
}
