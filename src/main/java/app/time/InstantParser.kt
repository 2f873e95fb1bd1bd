package app.time

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/** Parses the API's timestamps: ISO-8601 with an offset, or without one as UTC. */
object InstantParser {
    fun parse(value: String?): Instant? {
        val text = value?.trim()?.takeIf { it.isNotEmpty() }?.replace(' ', 'T') ?: return null
        return runCatching { OffsetDateTime.parse(text).toInstant() }.getOrNull()
            ?: runCatching { LocalDateTime.parse(text).toInstant(ZoneOffset.UTC) }.getOrNull()
    }
}
