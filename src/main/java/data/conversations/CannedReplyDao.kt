/*
 * Room DAO over canned_replies; the suspend calls return one snapshot each, while observeEnabled
 * is a Flow that emits again whenever the table changes.
 */
package data.conversations

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import click.sendchat.agent.data.local.db.CannedReplyEntity
import kotlinx.coroutines.flow.Flow

/** Canned replies; rows hidden locally stay in the table until the server confirms the delete. */
@Dao
interface CannedReplyDao {
    @Query("SELECT * FROM canned_replies")
    suspend fun getAllReplies(): List<CannedReplyEntity>

    /**
     * Filters out hidden rows, so a locally hidden reply leaves this stream while its row remains.
     */
    @Query("SELECT * FROM canned_replies WHERE hidden = 0")
    fun observeEnabled(): Flow<List<CannedReplyEntity>>

    @Query("SELECT * FROM canned_replies WHERE id = :id LIMIT 1")
    suspend fun getReplyById(id: Long): CannedReplyEntity?

    @Query("SELECT MIN(id) FROM canned_replies")
    suspend fun getMinReplyId(): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertReplies(replies: List<CannedReplyEntity>)

    /**
     * REPLACE overwrites any row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertReply(reply: CannedReplyEntity)

    @Query("DELETE FROM canned_replies")
    suspend fun clear()

    /**
     * Does nothing when no row has this id.
     */
    @Query("DELETE FROM canned_replies WHERE id = :id")
    suspend fun deleteReplyById(id: Long)
}
