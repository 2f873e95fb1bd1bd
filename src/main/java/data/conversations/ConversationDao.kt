/*
 * Room DAO for cached inbox rows. The Flow emits again on each table change, and the suspend reads
 * return one snapshot. Every read sorts by last activity, newest first.
 */
package data.conversations

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import click.sendchat.agent.data.local.db.ConversationEntity
import kotlinx.coroutines.flow.Flow

/** Cached inbox rows; archived rows and chats share the table, told apart by the archived flag. */
@Dao
interface ConversationDao {
    @Query("SELECT * FROM conversations ORDER BY lastActivityAtEpochMs DESC")
    fun conversationsFlow(): Flow<List<ConversationEntity>>

    @Query("SELECT * FROM conversations ORDER BY lastActivityAtEpochMs DESC")
    suspend fun findConversations(): List<ConversationEntity>

    /**
     * Returns only rows with this archived value, still newest first.
     */
    @Query("SELECT * FROM conversations WHERE archived = :archived ORDER BY lastActivityAtEpochMs DESC")
    suspend fun findByArchived(archived: Boolean): List<ConversationEntity>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM conversations WHERE id = :id LIMIT 1")
    suspend fun findConversation(id: String): ConversationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertConversations(conversations: List<ConversationEntity>)

    /**
     * Drops only rows with this archived value, so one side can be rewritten while the other stays
     * cached.
     */
    @Query("DELETE FROM conversations WHERE archived = :archived")
    suspend fun deleteByArchived(archived: Boolean)
}
