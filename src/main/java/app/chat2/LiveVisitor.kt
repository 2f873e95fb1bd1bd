/*
 * Immutable snapshot of a site visitor: name, page, location and last activity, plus optional
 * contact, session, device and geographic details.
 */
package app.chat2

import java.time.Instant

/**
 * Only the first six fields are required; every other field defaults to null or false.
 */
data class LiveVisitor(
    val id: String,
    val displayName: String,
    val currentPage: String,
    val location: String,
    val lastActiveAt: Instant,
    val isLive: Boolean,
    val email: String? = null,
    val sessionId: String? = null,
    val isBlocked: Boolean = false,
    val device: String? = null,
    val country: String? = null,
    val city: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val pageTitle: String? = null,
    val firstSeenAt: Instant? = null,
)
