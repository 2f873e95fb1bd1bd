/*
 * Stores one Room row per conversation, keyed by a string id, with visitor details, last message,
 * unread count, status and archive flags.
 */
package click.sendchat.agent.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Nullable properties become nullable columns, so email, page, location and coordinates may be
 * absent.
 */
@Entity(tableName = "conversations")
data class ConversationEntity(
    @PrimaryKey val id: String,
    val visitorName: String,
    val visitorEmail: String?,
    val lastMessage: String,
    val lastActivityAtEpochMs: Long,
    val unreadCount: Int,
    val currentPage: String?,
    val pageTitle: String?,
    val location: String?,
    val status: String,
    val visitorId: Long?,
    val isBlocked: Boolean,
    val updatedAtHuman: String?,
    val city: String?,
    val latitude: Double?,
    val longitude: Double?,
    val activityFromMessage: Boolean,
    val country: String?,
    val assignedAgentId: Long?,
    val archived: Boolean,
)
