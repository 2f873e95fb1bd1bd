package data.conversations

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import click.sendchat.agent.data.local.db.SessionSyncEntity

/** The newest synced message id and paging state of each cached session. */
@Dao
interface SessionSyncDao {
    @Query("SELECT * FROM session_sync WHERE sessionId = :sessionId LIMIT 1")
    suspend fun syncState(sessionId: String): SessionSyncEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: SessionSyncEntity)
}
