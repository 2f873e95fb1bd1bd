/*
 * Immutable summary of one chat conversation: visitor details, latest message and activity time,
 * unread count, page and location, and status, blocking, assignment and archive flags.
 */
package app.chat2

import java.time.Instant

/**
 * Nullable fields without defaults, such as currentPage or country, must still be passed, even as
 * null.
 */
data class Conversation(
    val id: String,
    val visitorName: String,
    val visitorEmail: String? = null,
    val lastMessage: String,
    val lastActivityAt: Instant,
    val unreadCount: Int,
    val currentPage: String?,
    val pageTitle: String? = null,
    val location: String?,
    val status: String = "open",
    val visitorId: Long?,
    val isBlocked: Boolean = false,
    val updatedAtHuman: String?,
    val city: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val country: String?,
    val assignedAgentId: Long? = null,
    val archived: Boolean = false,
    val activityFromMessage: Boolean = false,
)
