/*
 * Stores canned replies as Room rows keyed by a numeric id; shortcut and title may be null, body
 * may not.
 */
package click.sendchat.agent.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "canned_replies")
data class CannedReplyEntity(
    @PrimaryKey val id: Long,
    val shortcut: String?,
    val title: String?,
    val body: String,
    val remote: Boolean,
    val editedLocally: Boolean,
    val hidden: Boolean,
)
