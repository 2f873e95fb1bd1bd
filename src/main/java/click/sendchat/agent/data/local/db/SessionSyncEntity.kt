/*
 * Stores one Room row per session id, holding messageTip, hasOlder and the sync time in epoch
 * milliseconds.
 */
package click.sendchat.agent.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "session_sync")
data class SessionSyncEntity(
    @PrimaryKey val sessionId: String,
    val messageTip: Long,
    val hasOlder: Boolean,
    val syncedAtEpochMs: Long,
)
