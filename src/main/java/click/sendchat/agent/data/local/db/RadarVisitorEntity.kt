/*
 * Stores one Room row per radar visitor, keyed by a string id, with page, location, activity
 * timestamps and live and blocked flags.
 */
package click.sendchat.agent.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Email, sessionId, device and coordinates are nullable columns.
 */
@Entity(tableName = "radar_visitors")
data class RadarVisitorEntity(
    @PrimaryKey val id: String,
    val displayName: String,
    val currentPage: String,
    val pageTitle: String?,
    val location: String,
    val lastActiveAtEpochMs: Long,
    val firstSeenAtEpochMs: Long,
    val isLive: Boolean,
    val email: String?,
    val sessionId: String?,
    val isBlocked: Boolean,
    val device: String?,
    val country: String?,
    val city: String?,
    val latitude: Double?,
    val longitude: Double?,
)
